/*
 * Builds and shows XPopup dialogs over whichever activity ActivityUtils reports as topmost, each
 * with a light status bar. The methods show a caller-made center or bottom view, an attached list
 * menu, or a loading spinner. Methods that return a BasePopupView let the caller keep it and later
 * pass it to closePopup, which ignores null.
 */
package cn.selvanix.miniaide.utils;

import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * 弹窗工具操作类
 */
public class PopupUtils {

    // 生成默认弹窗
    public static void showCenterPopup(CenterPopupView popupView){
        new XPopup.Builder(ActivityUtils.getTopActivity())
                .isLightStatusBar(true)
                .asCustom(popupView)
                .show();
    }
    /**
     * With isTouchOutDismiss false, the popup stays open when the user taps outside it.
     */
    public static void showCenterPopup(CenterPopupView popupView,boolean isTouchOutDismiss){
        new XPopup.Builder(ActivityUtils.getTopActivity())
                .isLightStatusBar(true)
                .dismissOnTouchOutside(isTouchOutDismiss)
                .asCustom(popupView)
                .show();
    }
    public static void showBottomPopup(BottomPopupView popupView){
        new XPopup.Builder(ActivityUtils.getTopActivity())
                .isLightStatusBar(true)
                .asCustom(popupView)
                .show();
    }
    public static BasePopupView showBottomPopup(BottomPopupView popupView,boolean isTouchOutDismiss){
        return new XPopup.Builder(ActivityUtils.getTopActivity())
                .isLightStatusBar(true)
                .dismissOnTouchOutside(isTouchOutDismiss)
                .asCustom(popupView)
                .show();
    }
    /**
     * The menu is anchored to v and shifted by 30 on x and -30 on y. The empty icon array shows
     * titles without icons, and no shadow dims the background.
     */
    public static void showAttachListMenu(View v, String[] titles, OnSelectListener selectListener){
        new XPopup.Builder(ActivityUtils.getTopActivity())
                .atView(v)
                .offsetX(30)
                .offsetY(-30)
                .isLightStatusBar(true)
                .hasShadowBg(false)
                .asAttachList(titles, new int[]{}, selectListener)
                .show();
    }
    public static BasePopupView showLoading(){
        return new XPopup.Builder(ActivityUtils.getTopActivity())
                .isLightStatusBar(true)
                .dismissOnTouchOutside(false)
                .asLoading(null)
                .show();
    }
    /**
     * Unlike showLoading, the view is returned unshown, so the caller can configure it and call
     * show() itself.
     */
    public static LoadingPopupView builderLoading(){
        return new XPopup.Builder(ActivityUtils.getTopActivity())
                .isLightStatusBar(true)
                .dismissOnTouchOutside(false)
                .asLoading(null);
    }
    public static void closePopup(BasePopupView popupView){
        if (popupView!=null){
            popupView.dismiss();
        }
    }
}
