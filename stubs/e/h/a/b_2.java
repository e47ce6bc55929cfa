package e.h.a;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Small replacement for the runtime permission helper (not served), under the short names the app
 * calls: c(permissions...) asks for the permissions that are not granted yet and emits one result
 * per permission.
 */
public class b_2 {
    private static final String TAG = "PermissionRequester";
    private final FragmentActivity activity;

    public b_2(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<a_2> c(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<a_2>() {
            @Override
            public void subscribe(ObservableEmitter<a_2> emitter) {
                boolean allGranted = true;
                for (String permission : permissions) {
                    allGranted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {
                    for (String permission : permissions) {
                        emitter.onNext(new a_2(permission, true, false));
                    }
                    emitter.onComplete();
                    return;
                }
                FragmentManager manager = activity.getSupportFragmentManager();
                RequestFragment fragment = new RequestFragment();
                fragment.emitter = emitter;
                fragment.permissions = permissions;
                manager.beginTransaction().add(fragment, TAG).commitNow();
            }
        });
    }

    /** A fragment without a view that asks for the permissions and reports the answer. */
    public static class RequestFragment extends Fragment {
        ObservableEmitter<a_2> emitter;
        String[] permissions;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null) {
                requestPermissions(permissions, 42);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            for (int i = 0; i < names.length; i++) {
                emitter.onNext(new a_2(names[i], results[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(names[i])));
            }
            emitter.onComplete();
            permissions = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
