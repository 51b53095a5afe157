// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served). requestEach asks the
// system for the permissions not yet held, through a headless child fragment of the given
// fragment, and emits one Permission per name as the answers come.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Fragment host;

    public RxPermissions(@NonNull Fragment fragment) {
        host = fragment;
    }

    /**
     * Asks the system as soon as requestEach is called; RxPermissions itself waits until the
     * returned Observable is subscribed to.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toRequest = new ArrayList<>();
        RequestFragment requester = null;
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(host.requireContext(), name) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(new Permission(name, true, false)));
                continue;
            }
            if (requester == null) {
                requester = requester();
            }
            PublishSubject<Permission> subject = PublishSubject.create();
            requester.subjects.put(name, subject);
            results.add(subject);
            toRequest.add(name);
        }
        if (!toRequest.isEmpty()) {
            requester.requestPermissions(toRequest.toArray(new String[0]), 42);
        }
        return Observable.concat(results);
    }

    private RequestFragment requester() {
        FragmentManager manager = host.getChildFragmentManager();
        Fragment existing = manager.findFragmentByTag(TAG);
        if (existing instanceof RequestFragment) {
            return (RequestFragment) existing;
        }
        RequestFragment fragment = new RequestFragment();
        manager.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

        /**
         * Takes results for any request code; RxPermissions' own fragment ignores results whose
         * code is not 42.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted,
                        shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
