// Stand-in for Matisse (com.zhihu.matisse), which no registry here serves:
// decides whether a file may be picked.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

public abstract class Filter {

    /** Null if the item may be picked, else why not (shown to the user). */
    public abstract IncapableCause filter(Context context, Item item);
}
