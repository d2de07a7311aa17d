/*
 * Shows a guide of up to four numbered permission steps whose set is chosen by the device
 * manufacturer, and sends the user to that vendor's settings screen for each step. onCreate opens
 * the database helper, builds the views and blank intents, fills the intents and need flags per
 * manufacturer, then shows, numbers and links only the needed rows. A click stores the step as
 * done, launches the settings screen and, after 100 ms, an optional detail page on top of it. The
 * overridden startActivityForResult redraws the row as done, clears its need flag, and closes the
 * activity once all four flags are false.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 权限引导(根据手机厂商引导用户开启相关权限)
 */

public class PermissionGuideActivity extends Activity implements View.OnClickListener {

    /**
     * Need flags are set in initPermissionGuide, read by showGuidUI to pick the visible rows, and
     * cleared one by one in startActivityForResult; when all four are false the activity finishes.
     */
    private boolean needBootCompleted = false;          //是否需要开机启动app
    private boolean needTrustPermission = false;        //是否需要信任该应用
    private boolean needProtectPermission = false;
    private boolean needBackGroundProcess = false;

    /**
     * Clickable rows, one per step; their visibility is set in showGuidUI and their background
     * switches to the done drawable once the step is launched or was stored as done.
     */
    private LinearLayout ll_bootcompleted;
    private LinearLayout ll_trustapp;
    private LinearLayout ll_protected;
    private LinearLayout ll_backgroundprocess;
    /**
     * Separators drawn between rows; showGuidUI makes each visible only when the row below it and
     * at least one row above it are both shown.
     */
    private View view_bootcompleted;
    private View view_trustapp;
    private View view_protected;
    //序号
    private TextView tv_step_bootcompleted;
    private TextView tv_step_trust;
    private TextView tv_step_protected;
    private TextView tv_step_backgroundprocess;
    //去面板按钮
    private TextView tv_step_bootcompleted_settingnow;
    private TextView tv_step_trust_settingnow;
    private TextView tv_step_protected_settingnow;
    private TextView tv_step_backgroundprocess_settingnow;
    //描述
    private TextView tv_desc_protected;
    private TextView tv_desc_trust;
    private TextView tv_desc_bootcompleted;
    private TextView tv_desc_backgroundprocess;

    /**
     * Created blank in initView and given a component, class or action in initPermissionGuide;
     * onClick launches the one that matches the clicked row.
     */
    private Intent bootCompleteIntent;
    private Intent trustIntent;
    private Intent protectIntent;
    private Intent backGroundProcessIntent;

    /**
     * Created on the UI thread in initView, so the delayed detail-page launches run on the main
     * looper.
     */
    private Handler delayHandler;
    private IBraceletplusSQLiteHelper iBraceletplusHelper;
    /**
     * Scratch value reused by every branch of initPermissionGuide; each value is copied onto an
     * intent right away, so only the latest one is kept here.
     */
    private ComponentName componentName;
    //需要显示的详细页面
    private int resId_bootcompleted = -1;
    /**
     * Each stays -1 unless a manufacturer branch assigns a layout; onClick opens the detail page
     * only when the row's value is not -1, passing it as an extra under a key per step.
     */
    private int resId_trust = -1;
    private int resId_protect = -1;
    private int resId_backGroundProcess = -1;

    /**
     * Request codes passed to startActivityForResult; the override below switches on them to
     * choose which row to mark done.
     */
    private final int RESULT_CODE_BOOTCOMPLETE = 0;         //startActivityForResult 的请求码
    private final int RESULT_CODE_TRUST = 1;
    private final int RESULT_CODE_PROTECTED = 2;
    private final int RESULT_CODE_BACKGROUNDPROCESS = 3;


    /**
     * Order matters: initView must create the blank intents before initPermissionGuide fills them,
     * and showGuidUI needs both the views and the need flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_perssionsetting);
        initDb();
        initView();
        initPermissionGuide();          //根据不同手机判断是否需要权限开启
        showGuidUI();
    }

    private void initDb() {
        // Opens the helper over the "ibraceletplus.db" file with schema version 2; every stored
        // guide flag goes through this instance.
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db", null, 2);
    }

    /**
     * Looks up the views, wires the four rows to this activity's onClick and the back area to
     * finish, creates the blank intents and the handler, then redraws rows whose done flag was
     * stored earlier.
     */
    private void initView() {
        ll_bootcompleted = (LinearLayout) findViewById(R.id.ll_bootcompleted);
        ll_trustapp = (LinearLayout) findViewById(R.id.ll_trustapp);
        ll_protected = (LinearLayout) findViewById(R.id.ll_protected);
        ll_backgroundprocess = (LinearLayout) findViewById(R.id.ll_backgroundprocess);

        view_bootcompleted = findViewById(R.id.view_bootcompleted);
        view_trustapp = findViewById(R.id.view_trustapp);
        view_protected = findViewById(R.id.view_protected);

        tv_step_bootcompleted = (TextView) findViewById(R.id.tv_step_bootcompleted);                           //序号
        tv_step_trust = (TextView) findViewById(R.id.tv_step_trust);
        tv_step_protected = (TextView) findViewById(R.id.tv_step_protected);
        tv_step_backgroundprocess = (TextView) findViewById(R.id.tv_step_backgroundprocess);

        tv_step_bootcompleted_settingnow = (TextView) findViewById(R.id.tv_step_bootcompleted_settingnow);     //去设置面板的按钮
        tv_step_trust_settingnow = (TextView) findViewById(R.id.tv_step_trust_settingnow);
        tv_step_protected_settingnow = (TextView) findViewById(R.id.tv_step_protected_settingnow);
        tv_step_backgroundprocess_settingnow = (TextView) findViewById(R.id.tv_step_backgroundprocess_settingnow);

        tv_desc_trust = (TextView) findViewById(R.id.tv_desc_trust);                                 //描述
        tv_desc_protected = (TextView) findViewById(R.id.tv_desc_protect);
        tv_desc_backgroundprocess = (TextView) findViewById(R.id.tv_desc_backgroundprocess);
        tv_desc_bootcompleted = (TextView) findViewById(R.id.tv_desc_bootcompleted);

        ll_bootcompleted.setOnClickListener(this);                           //去设置权限点击事件
        ll_trustapp.setOnClickListener(this);
        ll_protected.setOnClickListener(this);
        ll_backgroundprocess.setOnClickListener(this);

        // These must exist before initPermissionGuide runs, since its branches call setComponent,
        // setAction or setClassName on them without a null check.
        bootCompleteIntent = new Intent();
        trustIntent = new Intent();
        protectIntent = new Intent();
        backGroundProcessIntent = new Intent();

        delayHandler = new Handler();

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionGuideActivity.this.finish();
            }
        });

        // Stored values are strings; the default "false" makes a missing key parse as not done,
        // and Boolean.valueOf treats any text other than "true" (case ignored) as false.
        boolean GUIDE_TYPE_BOOTCOMPLETED_ENABLE = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "GUIDE_TYPE_BOOTCOMPLETED_ENABLE", "false"));
        boolean GUIDE_TYPE_TRUST_ENABLE = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "GUIDE_TYPE_TRUST_ENABLE", "false"));
        boolean GUIDE_TYPE_PROTECETED_ENABLE = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "GUIDE_TYPE_PROTECETED_ENABLE", "false"));
        boolean GUIDE_TYPE_BACKGROUNDPROCESS_ENABLE = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "GUIDE_TYPE_BACKGROUNDPROCESS_ENABLE", "false"));

        // A stored done flag draws the row with a √ mark, the done background and white text, and
        // relabels its button; showGuidUI runs later and puts the step number back into the √
        // field of any row that is still needed.
        if (GUIDE_TYPE_BOOTCOMPLETED_ENABLE) {
            tv_step_bootcompleted.setText("\u221a");
            ll_bootcompleted.setBackground(this.getResources().getDrawable(R.drawable.permission_item_stepnumber_over));
            tv_desc_bootcompleted.setTextColor(this.getResources().getColor(R.color.white));
            tv_step_bootcompleted_settingnow.setText(R.string.permission_settingnow_again);
            tv_step_bootcompleted_settingnow.setBackground(this.getResources().getDrawable(R.drawable.permission_item_settingnow_over));
        }
        if (GUIDE_TYPE_TRUST_ENABLE) {
            tv_step_trust.setText("\u221a");
            ll_trustapp.setBackground(this.getResources().getDrawable(R.drawable.permission_item_stepnumber_over));
            tv_desc_trust.setTextColor(this.getResources().getColor(R.color.white));
            tv_step_trust_settingnow.setText(R.string.permission_settingnow_again);
            tv_step_trust_settingnow.setBackground(this.getResources().getDrawable(R.drawable.permission_item_settingnow_over));
        }
        if (GUIDE_TYPE_PROTECETED_ENABLE) {
            tv_step_protected.setText("\u221a");
            ll_protected.setBackground(this.getResources().getDrawable(R.drawable.permission_item_stepnumber_over));
            tv_desc_protected.setTextColor(this.getResources().getColor(R.color.white));
            tv_step_protected_settingnow.setText(R.string.permission_settingnow_again);
            tv_step_protected_settingnow.setBackground(this.getResources().getDrawable(R.drawable.permission_item_settingnow_over));
        }
        if (GUIDE_TYPE_BACKGROUNDPROCESS_ENABLE) {
            tv_step_backgroundprocess.setText("\u221a");
            ll_backgroundprocess.setBackground(this.getResources().getDrawable(R.drawable.permission_item_stepnumber_over));
            tv_desc_backgroundprocess.setTextColor(this.getResources().getColor(R.color.white));
            tv_step_backgroundprocess_settingnow.setText(R.string.permission_settingnow_again);
            tv_step_backgroundprocess_settingnow.setBackground(this.getResources().getDrawable(R.drawable.permission_item_settingnow_over));
        }

    }

    /**
     * 返回操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Chooses which steps to show and where each one leads, by switching on the lowercased
     * Build.MANUFACTURER; a manufacturer with no case gets only the boot row, with no component
     * and no detail page.
     */
    private void initPermissionGuide() {
        //根据手机厂商设置需要引导的权限
        switch (Build.MANUFACTURER.toLowerCase()) {
            // This branch looks at the vendor ROM version property and picks steps, target screens
            // and detail layouts from its major digit.
            case "huawei":
                String currentEMUI = getEMUI();
                // With fewer than 11 characters, or no value, nothing is set, so no row is needed
                // and the activity later shows an empty list.
                if (currentEMUI != null && currentEMUI.length() >= 11) {
                    // Reads only the single character at index 10 as the major version; for a
                    // value whose character at that index is '4', emuiNumber becomes 4 and the ">=
                    // 4" branch runs.
                    String ss = currentEMUI.substring(10, 11);
                    Integer emuiNumber = Integer.valueOf(ss);
                    // Branches are tried from the highest version down, so a value of 5 or more
                    // takes the first branch and never falls through to the older screens.
                    if (emuiNumber >= 5) {//emui5
                        needBootCompleted = true;
                        needTrustPermission = true;
                        componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                        bootCompleteIntent.setComponent(componentName);
                        componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                        trustIntent.setComponent(componentName);
                        resId_bootcompleted = R.layout.permission_boot_three;
                        resId_trust = R.layout.permission_trust_three_honor;
                    } else if (emuiNumber >= 4) {//emui4
                        needBootCompleted = true;
                        needTrustPermission = true;
                        componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                        bootCompleteIntent.setComponent(componentName);
                        componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                        trustIntent.setComponent(componentName);
                        resId_bootcompleted = R.layout.permission_boot_one;
                        resId_trust = R.layout.permission_boot_two;
                    } else if (emuiNumber >= 3) {       //emui3
                        needBootCompleted = true;
                        needTrustPermission = true;
                        needProtectPermission = true;
                        // unflattenFromString with a class name starting with '.' puts the package
                        // name in front of it, giving a full class name inside the same package.
                        componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.bootstart.BootStartActivity");
                        bootCompleteIntent.setComponent(componentName);
                        //进入系统设置通知栏-》权限管理
                        componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                        trustIntent.setComponent(componentName);
                        componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.process.ProtectActivity");
                        protectIntent.setComponent(componentName);
                        //需要显示的引导图
                        resId_bootcompleted = R.layout.permission_boot_one;
                        resId_trust = R.layout.permission_boot_two;
                        resId_protect = R.layout.permission_protected_one_honor;
                    } else {                        //emui3以下
                        // Versions below 3 only get the boot-start step, using the same screen as
                        // version 3.
                        needBootCompleted = true;
                        componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.bootstart.BootStartActivity");
                        bootCompleteIntent.setComponent(componentName);
                        resId_bootcompleted = R.layout.permission_boot_one;
                    }

                }
                break;
            case "xiaomi":
                needBootCompleted = true;
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                bootCompleteIntent.setComponent(componentName);
                resId_bootcompleted = R.layout.permission_boot_one_xiaomi;
                break;
            case "oppo":
                // Here both boot and trust rows are shown, each with its own security-center
                // screen and detail layout.
                needBootCompleted = true;
                needTrustPermission = true;
                componentName = ComponentName.unflattenFromString("com.color.safecenter/.permission.startup.StartupAppListActivity");
                bootCompleteIntent.setComponent(componentName);
                componentName = ComponentName.unflattenFromString("com.color.safecenter/.permission.PermissionManagerActivity");
                trustIntent.setComponent(componentName);
                resId_bootcompleted = R.layout.permission_boot_one_oppo;
                resId_trust = R.layout.permission_trust_three_oppo;
                break;
            case "vivo":
                // Three rows are set here; the background row keeps its layout id at -1, so
                // clicking it opens the settings screen without a detail page.
                needBootCompleted = true;
                needProtectPermission = true;
                needBackGroundProcess = true;
                componentName = ComponentName.unflattenFromString("com.iqoo.secure/.MainActivity");
                bootCompleteIntent.setComponent(componentName);
                componentName = ComponentName.unflattenFromString("com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
                protectIntent.setComponent(componentName);
                componentName = ComponentName.unflattenFromString("com.vivo.abe/com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
                backGroundProcessIntent.setComponent(componentName);
                resId_bootcompleted = R.layout.permission_vivo;
                resId_protect = R.layout.permission_protected_one_vivo;
                resId_backGroundProcess = -1;
                break;
            case "samsung":
                needBootCompleted = true;
                // setClassName fills the intent's component, so the boot row takes the component
                // path in onClick like the other branches.
                bootCompleteIntent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                resId_bootcompleted = R.layout.permission_samsung;
                break;
            case "meizu":
                // This branch sets an action, a category and a package-name extra instead of a
                // component; onClick's background case checks only for a non-null intent, so the
                // action is used to find the target.
                needBackGroundProcess = true;
                backGroundProcessIntent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                backGroundProcessIntent.addCategory(Intent.CATEGORY_DEFAULT);
                backGroundProcessIntent.putExtra("packageName", this.getPackageName());
                resId_backGroundProcess = R.layout.permission_meizu;
                break;
            default:
                // No component is set, so a click on the boot row takes the general-settings path
                // in onClick and then closes this activity.
                needBootCompleted = true;
                break;
        }

    }


    /**
     * 获取系统属性
     *
     * @param prop
     */
    public static String getSystemProperty(String prop) {
        // Runs the shell command getprop with the given name and returns the first line of its
        // output; on an IOException it logs and returns null.
        BufferedReader reader = null;
        try {

            // The name is joined onto the command as is, and only standard output is read.
            Process process = Runtime.getRuntime().exec("getprop " + prop);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = reader.readLine();
            reader.close();
            // Only the first line is returned; reader.close() was already called, and the finally
            // block closes it again.
            return line;

        } catch (IOException e) {

            Log.e("mytest", "Unable to read sysprop " + prop, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("mytest", "Exception while closing InputStream", e);
                }
            }
        }
        return null;
    }

    /**
     * 获取emui版本号
     *
     * @return
     */
    private String getEMUI() {
        // Reads the ROM version property through the hidden SystemProperties.get(String) using
        // reflection; on any of the caught reflection failures it prints the stack trace and
        // returns the initial value.
        String emuiVersion = "";
        Class<?> classType;
        try {
            classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[]{
                    String.class});
            // The method is static, so the receiver passed to invoke is ignored; the result is
            // cast straight to String.
            emuiVersion = (String) getMethod.invoke(classType, new Object[]{"ro.build.version.emui"});
        } catch (IllegalAccessException
                | IllegalArgumentException | InvocationTargetException
                | ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        return emuiVersion;
    }


    /**
     * 根据设备显示引导UI
     */
    private void showGuidUI() {
        // Shows or hides each row by its need flag and numbers the visible rows in order, so for
        // boot, protect and background needed they read 1, 2 and 3 with the trust row hidden.
        int stepNum = 1;        //步数
        //开机启动
        if (needBootCompleted) {
            ll_bootcompleted.setVisibility(View.VISIBLE);
            tv_step_bootcompleted.setText(stepNum + "");
            stepNum++;
        } else {
            ll_bootcompleted.setVisibility(View.GONE);
            // A step that is not needed is stored as done, so initView on a later visit draws it
            // as done even though the row stays hidden.
            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_BOOTCOMPLETED_ENABLE", String.valueOf(true));
        }
        //信任该应用
        if (needTrustPermission) {
            ll_trustapp.setVisibility(View.VISIBLE);
            tv_step_trust.setText(stepNum + "");
            stepNum++;
        } else {
            ll_trustapp.setVisibility(View.GONE);
            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_TRUST_ENABLE", String.valueOf(true));
        }
        //后台保护
        if (needProtectPermission) {
            ll_protected.setVisibility(View.VISIBLE);
            tv_step_protected.setText(stepNum + "");
            stepNum++;
        } else {
            ll_protected.setVisibility(View.GONE);
            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_PROTECETED_ENABLE", String.valueOf(true));
        }
        //允许后台运行
        if (needBackGroundProcess) {
            ll_backgroundprocess.setVisibility(View.VISIBLE);
            // stepNum is not increased here because this is the last row.
            tv_step_backgroundprocess.setText(stepNum + "");
        } else {
            ll_backgroundprocess.setVisibility(View.GONE);
            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_BACKGROUNDPROCESS_ENABLE", String.valueOf(true));
        }

        //根据需要显示的步骤，显示步骤之间的View
        if (needBootCompleted && needTrustPermission) {
            view_bootcompleted.setVisibility(View.VISIBLE);
        }
        if (needProtectPermission && (needBootCompleted || needTrustPermission)) {
            view_trustapp.setVisibility(View.VISIBLE);
        }
        if (needBackGroundProcess && (needBootCompleted || needTrustPermission || needProtectPermission)) {
            view_protected.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // Built once per click; its extras are filled only in the case that opens a detail page,
        // and the runnable launches it 100 ms later.
        final Intent detailIntent = new Intent(this, PermissionGuideDetailActivity.class);     //详细引导页
        try {
            switch (v.getId()) {
                case R.id.ll_bootcompleted:
                    // The step is stored as done before any launch, so it counts as done even if
                    // the launch then throws.
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_BOOTCOMPLETED_ENABLE", String.valueOf(true));
                    if (bootCompleteIntent != null && bootCompleteIntent.getComponent() != null) {
                        // This two-argument call goes through the overridden three-argument
                        // startActivityForResult below, which redraws the row and may finish the
                        // activity.
                        startActivityForResult(bootCompleteIntent, RESULT_CODE_BOOTCOMPLETE);
                        if (resId_bootcompleted != -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", CommonAttributes.GUIDE_TYPE_BOOTCOMPLETED);
                            bundle.putInt("resId_bootcompleted", resId_bootcompleted);
                            detailIntent.putExtras(bundle);
                            // The 100 ms delay lets the settings screen start first, so the detail
                            // page opens on top of it.
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(detailIntent);
                                }
                            }, 100);
                        }
                    } else {
                        // Reached when the boot intent has no component: the same intent gets the
                        // general settings action, is launched, and this activity finishes.
                        bootCompleteIntent.setAction(Settings.ACTION_SETTINGS);
                        startActivityForResult(bootCompleteIntent, RESULT_CODE_BOOTCOMPLETE);
                        finish();
                    }
                    break;
                case R.id.ll_trustapp:
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_TRUST_ENABLE", String.valueOf(true));
                    // Unlike the boot row, a trust or protect row without a component does nothing
                    // here beyond storing the flag.
                    if (trustIntent != null && trustIntent.getComponent() != null) {
                        startActivityForResult(trustIntent, RESULT_CODE_TRUST);
                        if (resId_trust != -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", CommonAttributes.GUIDE_TYPE_TRUST);
                            bundle.putInt("resId_trust", resId_trust);
                            detailIntent.putExtras(bundle);
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(detailIntent);
                                }
                            }, 100);
                        }
                    }
                    break;
                case R.id.ll_protected:
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_PROTECETED_ENABLE", String.valueOf(true));
                    if (protectIntent != null && protectIntent.getComponent() != null) {
                        startActivityForResult(protectIntent, RESULT_CODE_PROTECTED);
                        if (resId_protect != -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", CommonAttributes.GUIDE_TYPE_PROTECETED);
                            bundle.putInt("resId_protected", resId_protect);
                            detailIntent.putExtras(bundle);
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(detailIntent);
                                }
                            }, 100);
                        }
                    }
                    break;
                case R.id.ll_backgroundprocess:
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_BACKGROUNDPROCESS_ENABLE", String.valueOf(true));
                    // Only null is checked, so an intent that has just an action is also launched.
                    if (backGroundProcessIntent != null) {
                        startActivityForResult(backGroundProcessIntent, RESULT_CODE_BACKGROUNDPROCESS);
                        if (resId_backGroundProcess != -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", CommonAttributes.GUIDE_TYPE_BACKGROUNDPROCESS);
                            bundle.putInt("resId_backgroundprocess", resId_backGroundProcess);
                            detailIntent.putExtras(bundle);
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(detailIntent);
                                }
                            }, 100);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        Log.i("mytest", "requestCode : " + requestCode);
        // A request code that matches no case changes nothing here, but the all-done check below
        // still runs.
        switch (requestCode) {
            case RESULT_CODE_BOOTCOMPLETE:                  //开机启动
                // The row is marked done as soon as the launch is made, without waiting for a
                // result from the settings screen.
                tv_step_bootcompleted.setText("\u221a");
                ll_bootcompleted.setBackground(this.getResources().getDrawable(R.drawable.permission_item_stepnumber_over));
                tv_desc_bootcompleted.setTextColor(this.getResources().getColor(R.color.white));
                tv_step_bootcompleted_settingnow.setText(R.string.permission_settingnow_again);
                tv_step_bootcompleted_settingnow.setBackground(this.getResources().getDrawable(R.drawable.permission_item_settingnow_over));
                // Clearing the flag here is what lets the check below close the activity.
                needBootCompleted = false;
                break;
            case RESULT_CODE_TRUST:
                tv_step_trust.setText("\u221a");
                ll_trustapp.setBackground(this.getResources().getDrawable(R.drawable.permission_item_stepnumber_over));
                tv_desc_trust.setTextColor(this.getResources().getColor(R.color.white));
                tv_step_trust_settingnow.setText(R.string.permission_settingnow_again);
                tv_step_trust_settingnow.setBackground(this.getResources().getDrawable(R.drawable.permission_item_settingnow_over));
                needTrustPermission = false;
                break;
            case RESULT_CODE_PROTECTED:
                tv_step_protected.setText("\u221a");
                ll_protected.setBackground(this.getResources().getDrawable(R.drawable.permission_item_stepnumber_over));
                tv_desc_protected.setTextColor(this.getResources().getColor(R.color.white));
                tv_step_protected_settingnow.setText(R.string.permission_settingnow_again);
                tv_step_protected_settingnow.setBackground(this.getResources().getDrawable(R.drawable.permission_item_settingnow_over));
                needProtectPermission = false;
                break;
            case RESULT_CODE_BACKGROUNDPROCESS:
                tv_step_backgroundprocess.setText("\u221a");
                ll_backgroundprocess.setBackground(this.getResources().getDrawable(R.drawable.permission_item_stepnumber_over));
                tv_desc_backgroundprocess.setTextColor(this.getResources().getColor(R.color.white));
                tv_step_backgroundprocess_settingnow.setText(R.string.permission_settingnow_again);
                tv_step_backgroundprocess_settingnow.setBackground(this.getResources().getDrawable(R.drawable.permission_item_settingnow_over));
                needBackGroundProcess = false;
                break;
         }
        // Closes the guide once every step is cleared; flags that were false from the start count
        // as cleared, so a device needing only one step finishes right after its first launch.
        if (!needBootCompleted && !needTrustPermission && !needProtectPermission && !needBackGroundProcess) {
            finish();
        }

    }
}
