package com.tormeren.data.bean;

/**
 * One recommended game of a RecoGameBean page.
 */
public class RecoGameEntity {
}
