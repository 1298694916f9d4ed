// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves: asks
// for runtime permissions through the framework's own request (Activity.requestPermissions, reached
// through the activity's ActivityResultRegistry) and hands the answers out as Observables.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {

    private static final AtomicInteger requests = new AtomicInteger();
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once if every permission is granted, else false. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(RxPermissions::allGranted).toObservable();
    }

    private static boolean allGranted(List<Permission> results) {
        for (Permission permission : results) {
            if (!permission.granted) {
                return false;
            }
        }
        return true;
    }

    /** Emits one Permission per name, in the order given, then completes. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                // The library also reports a permission revoked by policy as denied without
                // asking; this stub has no such check.
                if (!isGranted(permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                return Observable.fromArray(permissions).map(name -> new Permission(name, true, false));
            }
            return ask(permissions, missing.toArray(new String[0]));
        });
    }

    private Observable<Permission> ask(String[] all, String[] missing) {
        ReplaySubject<Permission> subject = ReplaySubject.create();
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        // Unlike the library, which asks through a headless fragment it adds to the activity, this
        // stub registers with the ActivityResultRegistry, so the activity must be a
        // ComponentActivity or the cast throws.
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "rxpermissions#" + requests.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> answers) -> {
                    launcher[0].unregister();
                    for (String name : all) {
                        Boolean answer = answers.get(name);
                        boolean granted = answer != null ? answer : isGranted(name);
                        subject.onNext(new Permission(name, granted,
                                !granted && activity.shouldShowRequestPermissionRationale(name)));
                    }
                    subject.onComplete();
                });
        ((ActivityResultLauncher<String[]>) launcher[0]).launch(missing);
        return subject;
    }
}
