/*
 * Tests the profile screen against Server, with a signed-in account whose token is stored as the
 * passport. Each screen is opened through the main screen's entry, and fields are set through the
 * dialogs the rows open. The helpers confirm the latest dialog and then drain the main looper, so
 * work posted by the click has run before anything is read. Edited fields reach the server once
 * the screen is destroyed and are read back on a fresh screen in US units. The tests also cover
 * the head image pick, crop and upload, password change with its errors, log out, and the entries
 * to other screens.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import static com.lanratra.ibraceletplus.sport8.TestUtil.click;
import static com.lanratra.ibraceletplus.sport8.TestUtil.type;
import static com.lanratra.ibraceletplus.sport8.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.LoginActivity;
import com.lanratra.ibraceletplus.sport8.R;
import com.wangjie.wheelview.WheelView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import standin.Server;

/** The profile screen, opened from the main screen's entry. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String USER = "ann@example.com";
    private IBraceletplusSQLiteHelper helper;

    @Before
    public void setUp() {
        Server.start();
        Server.reset();
        // The token set here matches the passport stored below, so the screen's requests are
        // accepted until a test clears or changes the passport.
        Server.addAccount(USER, "secret1").tid = "tok-ann";
        helper = new IBraceletplusSQLiteHelper(RuntimeEnvironment.getApplication(), CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        IBraceletplusSQLiteHelper.addRunningData(helper, "passport", "tok-ann");
        IBraceletplusSQLiteHelper.addRunningData(helper, "username", USER);
    }

    /**
     * Returns the controller rather than the screen, so a test can drive the screen through
     * destroy, after which the edits reach the server.
     */
    private ActivityController<ProfileActivity> open() {
        Activity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
        click(main, R.id.tvProfile);
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Clicks the row, picks the wheel's index in the dialog it opens and confirms. */
    private static void pick(Activity screen, int row, int index) {
        click(screen, row);
        ((WheelView) dialog().findViewById(R.id.wheel_view_wv)).setSeletion(index);
        ok();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so whatever the button posted has run before the test reads the
        // screen or the toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Gives the text of the string resource, which the tests compare against the latest toast or a
     * label.
     */
    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void changePassword(Activity screen, String old, String new1, String new2) {
        click(screen, R.id.llChangePwd);
        ((EditText) dialog().findViewById(R.id.etOldPwd)).setText(old);
        ((EditText) dialog().findViewById(R.id.etNewPwd)).setText(new1);
        ((EditText) dialog().findViewById(R.id.etNewPwd2)).setText(new2);
        ok();
    }

    @Test
    public void eachFieldIsKeptAndSent() throws Exception {
        ActivityController<ProfileActivity> controller = open();
        ProfileActivity screen = controller.get();
        type(screen, R.id.etNickName, "Annie");
        // Choosing female is expected to store Gender as 2.
        click(screen, R.id.ivFemale);
        click(screen, R.id.llBirthday);
        ((NumberPicker) dialog().findViewById(R.id.wheel_view_wv_year)).setValue(1990);
        ((NumberPicker) dialog().findViewById(R.id.wheel_view_wv_month)).setValue(2);
        ((NumberPicker) dialog().findViewById(R.id.wheel_view_wv_day)).setValue(14);
        ok();
        pick(screen, R.id.llHeight, 179);
        pick(screen, R.id.llWeight, 69);
        pick(screen, R.id.llStepStride, 79);
        // Unit index 1 switches the screen to US units, which the reopened screen shows.
        pick(screen, R.id.llUnit, 1);
        controller.pause().stop().destroy();
        // The edits reach the server on another thread after destroy, so the test waits for the
        // name to appear.
        assertTrue(waitFor(() -> Server.account(USER).profile.has("name")));
        assertEquals("1990-02-14", Server.account(USER).profile.getString("birth"));

        screen = open().get();
        assertEquals("Annie", text(screen, R.id.etNickName));
        assertEquals("1990-02-14", text(screen, R.id.tvBirthday));
        assertEquals("US", text(screen, R.id.tvUnit));
        assertEquals("5 ft 11 in", text(screen, R.id.tvHeight));
        // Weight index 69 goes out as 70 (see the next test) and is shown here as 154 lb.
        assertEquals("154 lb", text(screen, R.id.tvWeight));
        assertEquals("31 in", text(screen, R.id.tvStepStride));
        assertEquals("2", IBraceletplusSQLiteHelper.getRunningData(helper, "Gender", ""));
    }

    @Test
    public void aPickedWeightAloneIsSent() {
        ActivityController<ProfileActivity> controller = open();
        pick(controller.get(), R.id.llWeight, 69);
        controller.pause().stop().destroy();
        // Wheel index 69 is expected to be sent as a weight of 70, with no other field changed.
        assertTrue(waitFor(() -> "70".equals(Server.account(USER).profile.optString("weight"))));
    }

    @Test
    public void headImageIsPickedCroppedAndUploaded() throws Exception {
        // External storage is reported as mounted before the image flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileActivity screen = open().get();
        click(screen, R.id.civUserIcon);
        // The first item of the chooser starts the album pick.
        shadowOf(dialog()).clickOnItem(0);
        Intent album = shadowOf(screen).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        // The album returns a real JPEG, so the screen can go on to start the crop.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.fromFile(photo), crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the crop output itself, at the path the crop intent asked for.
        Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(cropped.getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> Server.account(USER).headImg != null));
        // Afterwards the cropped file is expected at the same path with headimg_tempcrop replaced
        // by headimg.
        assertTrue(new File(cropped.getPath().replace("headimg_tempcrop", "headimg")).exists());
    }

    @Test
    public void passwordIsChangedThenLogsIn() {
        // The new password is entered twice the same, and a later login with it is expected to
        // reach the main screen.
        changePassword(open().get(), "secret1", "secret22", "secret22");
        assertTrue(waitFor(() -> toast(R.string.app_change_password_success).equals(ShadowToast.getTextOfLatestToast())));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etName, USER);
        type(login, R.id.etPassword, "secret22");
        click(login, R.id.llLogin);
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(PremierMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeErrors() throws Exception {
        ProfileActivity screen = open().get();
        changePassword(screen, "secret1", "secret22", "secret23");
        // The mismatch toast is checked without waiting, so it is raised before any request is
        // made.
        assertEquals(toast(R.string.app_change_password_error_new_pwd_unmatch), ShadowToast.getTextOfLatestToast());
        changePassword(screen, "wrong12", "secret22", "secret22");
        // A wrong old password is refused by the server with the 499 text, and the stored hash
        // stays that of the first password.
        assertTrue(waitFor(() -> toast(R.string.app_change_password_error_499).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Server.md5("secret1"), Server.account(USER).pwdMd5);

        ShadowToast.reset();
        // With the server stopped, the test joins the password thread and drains the looper, then
        // expects no toast at all.
        Server.stop();
        changePassword(screen, "secret1", "secret22", "secret22");
        ((Thread) ReflectionHelpers.getField(screen, "changePwdThread")).join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // An empty passport makes the row itself show the need-login toast.
        IBraceletplusSQLiteHelper.addRunningData(helper, "passport", "");
        click(screen, R.id.llChangePwd);
        assertEquals(toast(R.string.app_change_password_error_need_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutSendsTheProfileThenLeadsToLogin() {
        ProfileActivity screen = open().get();
        type(screen, R.id.etNickName, "Annie");
        click(screen, R.id.llLogin);
        // Logging out sends the profile with the new nick name, clears the passport and switches
        // the row's label to login; a second tap then opens LoginActivity.
        assertTrue(waitFor(() -> toast(R.string.setting_user_info_login).equals(text(screen, R.id.tvLogin))));
        assertEquals("", IBraceletplusSQLiteHelper.getRunningData(helper, "passport", ""));
        assertEquals("Annie", Server.account(USER).profile.optString("name"));
        click(screen, R.id.llLogin);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entriesToTheBoundBraceletsAndToTheBracelet() {
        ProfileActivity screen = open().get();
        // The profile's entries are expected to open the bound bracelet list and the personal info
        // screen.
        click(screen, R.id.llBindedDevices);
        assertEquals(BindedDevicesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.llDownloadPersonalInfo);
        assertEquals(SetPersonalInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
