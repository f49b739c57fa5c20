/*
 * Helpers the tests chain to drive the app screen by screen: server starts one shared StubServer,
 * launch, logIn, signIn and open build each screen from the Intent the previous one started, and
 * waitFor pumps the main looper while background work finishes on other threads. capture and photo
 * drive camera screens through Robolectric's camera shadows, and read flattens a screen into text
 * lines. The server and the singletons SessionState and PathCache are shared by every test in the
 * JVM, so signIn must run before sendPrepaid.
 */
package es.calteto.pc.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import stubserver.StubServer;
import unnamed.SaveCallback;
import unnamed.CatalogItem;
import unnamed.Document;
import unnamed.PathCache;
import unnamed.PersonalData;
import unnamed.PrepaidPortabilityRequest;
import unnamed.SessionState;
import unnamed.Vendor;

/** Test support: the stand-in server, started once per test JVM on the port of assets/app.properties, and a
 *  plain-text reading of what a screen shows. */
public final class Screens {

    /**
     * Integer.getInteger reads the stub.port system property and falls back to 8082 when it is
     * unset or not a number.
     */
    public static final int PORT = Integer.getInteger("stub.port", 8082);
    private static StubServer server;

    private Screens() {
    }

    /**
     * Synchronized so concurrent callers cannot start two servers; the first call creates and
     * starts it, later calls return the same one.
     */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer(PORT);
            server.start();
        }
        return server;
    }

    /** Keeps the test JVM alive where the app calls System.exit: the exit throws SecurityException("exit N") instead.
     *  Returns the manager to put back. */
    @SuppressWarnings("removal")
    public static SecurityManager blockExit() {
        SecurityManager previous = System.getSecurityManager();
        // Both checkPermission overrides allow everything, so only exit is refused and every other
        // operation goes on as without a manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so a caller can check it, as LogoutActivityTest
                // does with "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        return previous;
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads); fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once; the condition is still checked on the pass that crosses it.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs every task already due on the main looper, such as results posted by
            // AsyncTasks, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the Intent of the next screen the activity starts. */
    public static Intent next(Activity activity) throws InterruptedException {
        // A one-element array carries the Intent out of the lambda, which cannot assign a local.
        // getNextStartedActivity removes the Intent from the shadow's queue, so each Intent is
        // handed out once.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the activity starts the given screen (passing over others it started) and builds it from that Intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] sent = new Intent[1];
        // Intents for other screens are taken off the queue and dropped; if the wanted one never
        // comes, waitFor fails after 20 s.
        waitFor(() -> (sent[0] = shadowOf(from).getNextStartedActivity()) != null
                && sent[0].getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, sent[0]).setup().get();
    }

    /** Starts the activity that the manifest names as launcher, from the launcher's Intent. */
    public static Activity launch() throws Exception {
        server();
        // Restricting the query to this package keeps only this app's launcher; get(0) throws when
        // the manifest names none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /** Starts the login screen, types the user and password and presses its button; returns the login screen. */
    public static LoginActivityTEMM logIn(String user, String password) throws IOException {
        server();
        return logIn(Robolectric.buildActivity(LoginActivityTEMM.class).setup().get(), user, password);
    }

    /** Types the user and password on the login screen and presses its button; returns the login screen. */
    public static LoginActivityTEMM logIn(LoginActivityTEMM login, String user, String password) {
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        // The click only starts the login; this method does not wait, so callers use next to wait
        // for the screen it starts.
        login.findViewById(R.id.butLogin).performClick();
        return login;
    }

    /** Signs in and builds the menu from the Intent the login screen started. */
    public static MenuActivityTEMM signIn(String user, String password) throws IOException, InterruptedException {
        // next takes the first Intent the login screen starts, whatever its target, and the menu
        // is built from it.
        return Robolectric.buildActivity(MenuActivityTEMM.class, next(logIn(user, password))).setup().get();
    }

    /** Clicks the menu's grid entry that names the screen and builds the screen from the Intent the menu started. */
    public static <T extends Activity> T open(MenuActivityTEMM menu, Class<T> screen) throws InterruptedException {
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The entry's subtitle holds the screen's class name; every matching entry is clicked,
            // and with no match next fails after 20 s.
            if (((CatalogItem) grid.getAdapter().getItem(i)).subtitle.equals(screen.getName())) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent started = next(menu);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Saves a one-line prepaid request of the signed-in vendor and sends it through the request's own upload. */
    public static PrepaidPortabilityRequest sendPrepaid(String msisdn, String name, String curp, String icc, String plan, boolean onix)
            throws Exception {
        PrepaidPortabilityRequest request = new PrepaidPortabilityRequest();
        // The counter value becomes the request's document id as a decimal string.
        request.documentId = "" + PathCache.getInstance().nextCounter();
        // The signed-in user must be a Vendor, so this runs after signIn; otherwise the cast
        // throws.
        request.vendor = (Vendor) SessionState.getInstance().userBean;
        request.typeLine = "0";
        request.personalData = new PersonalData();
        request.personalData.name = name;
        request.personalData.curp = curp;
        request.onix = onix;
        request.addMsisdn(msisdn);
        request.lines.get(0).icc = icc;
        request.lines.get(0).commercialPlanCode = plan;
        request.lines.get(0).equipmentType = "1";
        // generate runs before save, which fails the test with the request's errorMessage when it
        // returns false.
        request.generate();
        // The callback ignores progress and the outcome; only save's return value is checked.
        assertTrue(request.errorMessage, request.save(new SaveCallback() {
            public void setProgressValue(int value) { }
            public void onSaveStarted() { }
            public void setProgressMax(int max) { }
            public void onFinished(Boolean state, Document document) { }
        }));
        return request;
    }

    /** On a camera screen the preview surface appears, as on the device, the user presses capture, the lens focuses
     *  and the picture is taken. */
    public static void capture(Activity camera) {
        // The preview SurfaceView is taken as the first child of the camera_preview container.
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not call its callbacks by itself, so surfaceCreated is invoked here
        // for each one, as the system would when the surface appears.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        camera.findViewById(R.id.button_capture_img).performClick();
        // Reads the preview's field named camera by reflection; a rename there breaks this helper.
        Camera device = ReflectionHelpers.getField(preview, "camera");
        shadowOf(device).invokeAutoFocusCallback(true, device);
    }

    /** A photo through the app's camera screen that {@code screen} started, Robolectric's camera standing in for the device. */
    public static void photo(Activity screen) throws Exception {
        // The camera info and the camera feature are registered before the camera screen is built.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The screen must already have started the camera screen; the next started Intent is taken
        // to be it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Activity camera = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        capture(camera);
        camera.findViewById(R.id.button_save_img).performClick();
        // A camera screen that saved finishes itself; one still open means the save did not
        // happen.
        if (!camera.isFinishing()) {
            throw new AssertionError("the camera screen did not save the picture");
        }
    }

    /** One line per visible view that shows text: EditTexts with their hint, spinners with their selection. */
    public static List<String> read(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own resource package, top byte 0x7f, are named; framework and
        // generated ids give an empty name.
        String name = view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        // EditText is tested before TextView because EditText is a TextView. Example: a username
        // field holding bob with hint User gives [usernameEditText: bob (User)].
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            lines.add("[" + name + ": " + edit.getText() + (edit.getHint() != null ? " (" + edit.getHint() + ")" : "") + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            lines.add("Spinner " + name + ": " + ((Spinner) view).getSelectedItem());
        }
        // Children are visited in order whether or not the group itself added a line.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
