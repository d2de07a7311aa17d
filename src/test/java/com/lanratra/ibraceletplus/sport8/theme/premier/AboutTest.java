/*
 * Drives the About and help screens end to end under Robolectric, building each screen from the
 * intent the previous screen actually fired. The About test checks the version line, that each
 * text row opens HtmlContentActivity with the matching title and HTML body, and that the contact
 * row builds a mailto intent and survives a device with nothing to handle it. The help tests store
 * a bound bracelet and its firmware in the app database, then follow the URL the WebView loads
 * from Server, whose help pages are cleared before every test.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import static com.lanratra.ibraceletplus.sport8.TestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.util.Scanner;

import standin.Server;

/** About, opened from the main screen, the texts it opens, and the bracelet's help page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Before
    public void setUp() {
        // Server is started and then reset, so help pages added by an earlier test cannot change
        // which page a later test gets.
        Server.start();
        Server.reset();
    }

    /**
     * Taps the row and builds HtmlContentActivity from the intent that tap started, so the extras
     * under test are the ones the screen really sends.
     */
    private static HtmlContentActivity open(Activity from, int row) {
        click(from, row);
        return Robolectric.buildActivity(HtmlContentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aboutShowsTheVersionTheTextsAndMailsUs() {
        Activity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
        click(main, R.id.tvAbout);
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Version 1.0 (build 171215.1)", ((TextView) about.findViewById(R.id.tvAppVer)).getText().toString());

        HtmlContentActivity licence = open(about, R.id.llSoftLicense);
        assertEquals(about.getString(R.string.soft_license), ((TextView) licence.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(shadowOf(licence.wvContent).getLastLoadDataWithBaseURL().data.startsWith("Software licence"));
        assertTrue(shadowOf(open(about, R.id.llDataProtocol).wvContent).getLastLoadDataWithBaseURL().data.startsWith("Data protocol"));

        click(about, R.id.llContactUs);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + about.getString(R.string.contact_us_email), mail.getDataString());
        shadowOf(about.getApplication()).checkActivities(true); // a phone with no mail app
        // With activity checking on, starting an intent that nothing handles throws, so this
        // second tap passes only if the screen catches that case.
        click(about, R.id.llContactUs); // and no crash
    }

    /** Opens the help page from the main screen for a bound bracelet with this firmware, hands the page's title to the screen as the WebView would, and gives the last URL loaded. */
    private static String helpPage(String firmware) throws Exception {
        IBraceletplusSQLiteHelper helper = new IBraceletplusSQLiteHelper(RuntimeEnvironment.getApplication(), CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, "Sport8", "C0:FF:EE:00:00:13", "power watch");
        // The firmware is stored as lowercase hex of its UTF-8 bytes, and the leading 1 keeps the
        // BigInteger positive so no sign byte is added.
        IBraceletplusSQLiteHelper.addRunningData(helper, "device_fw_C0FFEE000013", String.format("%x", new BigInteger(1, firmware.getBytes("UTF-8"))));
        HtmlContentActivity screen = open(Robolectric.buildActivity(PremierMainActivity.class).setup().get(), R.id.tvHelp);
        String url = shadowOf(screen.wvContent).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Adding 7, the length of "<title>", starts the slice just after the opening tag.
            String title = page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
            shadowOf(screen.wvContent).getWebChromeClient().onReceivedTitle(screen.wvContent, title);
        }
        // The URL is read again after the title is delivered, so a page the screen loads in answer
        // to the title is the one the tests see.
        return shadowOf(screen.wvContent).getLastLoadedUrl();
    }

    @Test
    public void helpPageOfTheBoundBracelet() throws Exception {
        Server.addHelpPage("E07_");
        // With a page registered under E07_, the expected URL is that name in lower case followed
        // by _en.
        assertEquals(Server.DOWNLOAD_URL + "/docs/sport8/e07__en", helpPage("XXXXE07_V061"));
    }

    @Test
    public void defaultHelpPageWhenItsFirmwareHasNone() throws Exception {
        // With no help page registered, the same firmware is expected to end on the default page.
        assertEquals(Server.DOWNLOAD_URL + "/docs/sport8/default_en", helpPage("XXXXE07_V061"));
    }
}
