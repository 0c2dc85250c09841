/*
 * The main screen builds its views and shows or hides a loading state.
 */
package cn.dooone.douke.mvp.view.main;

public interface MainView {
    void initView();

    void showLoading();

    void hideLoading();
}
