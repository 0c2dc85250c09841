/*
 * Runs the main screen's start-up work and offers a check on the user's avatar before going live.
 * init sends an async login-expiry check, starts statistics and crash reporting, checks for
 * updates, loads native libraries, registers the activity with AppManager and only then asks the
 * view to build itself. The loading methods forward to the view when it is set.
 */
package app.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.dooone.douke.R;
import cn.dooone.douke.app.AppContext;
import cn.dooone.douke.app.AppManager;
import cn.dooone.douke.bean.UserBean;
import cn.dooone.douke.mvp.base.BasePresenter;
import cn.dooone.douke.mvp.view.main.MainView;

import com.zhy.http.okhttp.callback.StringCallback;

import parser.ResponseParser;

import okhttp3.Call;

import manager.UserManager;

import model.UserModel;

import monitor.CrashReporter;
import monitor.StatisticsManager;

import listener.DialogClickListener;

import utils.AppNavigator;
import utils.AvatarDialog;
import utils.LoginHelper;
import utils.Logger;
import utils.UpdateChecker;

public class MainPresenter extends BasePresenter {

    public static String TAG = MainPresenter.class.getSimpleName();

    private MainView mainView;
    private UserModel model;
    public MainPresenter(MainView mainView, Activity activity){
        this.mainView = mainView;
        this.activity = activity;
        model = new UserModel();
    }

    @Override
    public void init() {
        checkLoginExpired();
        StatisticsManager.getInstance(activity).start();
        CrashReporter.getInstance(activity).init();
        checkUpdate();
        //加载特殊so库
        loadNativeLibs();

        AppManager.getAppManager().addActivity(activity);

        mainView.initView();

    }

    protected void loadNativeLibs() {
        // All three loads share one try, so if an earlier library fails the later ones are
        // skipped; the caught UnsatisfiedLinkError is only printed and start-up continues.
        try {
            System.loadLibrary("ksyyuv");
            System.loadLibrary("Denoise_export");
            System.loadLibrary("reverb");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private void checkLoginExpired() {
        model.checkLoginState(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {}

            @Override
            public void onResponse(String response) {
                String data = ResponseParser.parse(response,activity);
                // Only a parsed payload equal to "700" sends the user back to login; network
                // errors are ignored.
                if(data!=null && data.equals("700")){
                    AppContext.showToast(activity,"登陆过期,请重新登陆");
                    LoginHelper.toLogin(activity);
                }
            }
        });
    }
    private void checkUpdate() {
        UpdateChecker checker = new UpdateChecker(activity,false);
        checker.check();
    }


    public void hideLoading(){
        if(mainView != null){
            mainView.hideLoading();
        }
    }

    public void showLoading(){
        if(mainView != null){
            mainView.showLoading();
        }
    }

    public void checkAvatar(){
        UserBean user = UserManager.getInstance().getUser();
        String userAvatar = user.getAvatar();
        Logger.debug("avatar"+userAvatar);
        // An avatar whose address lacks the "app.example" substring triggers the dialog; otherwise
        // the start-live screen opens directly.
        if( !userAvatar.contains("app.example")){
            AvatarDialog.show(activity.getLayoutInflater(), activity,
                    "您使用的头像不够清晰，请更换高清大图头像", new DialogClickListener() {
                        @Override
                        public void onCancel(View v, Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(View v, Dialog dialog) {
                            // Reads the avatar from UserManager again at click time rather than
                            // reusing the earlier value.
                            AppNavigator.showAvatar(activity, UserManager.getInstance().getUser().getAvatar());
                            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            dialog.dismiss();
                        }
                    });
        }else{
            AppNavigator.showStartLive(activity);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }


}
