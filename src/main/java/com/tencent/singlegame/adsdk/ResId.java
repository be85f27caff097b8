/*
 * Resolves the SDK's layout and view ids by name at run time through ResourceUtils, using the
 * Context stored by AdSDKInner.init. Getters with no parameter look up a fixed name. Getters that
 * take a name ignore their own method name and resolve whatever name is passed. A name missing
 * from the app package gives 0.
 */
package com.tencent.singlegame.adsdk;

import com.tencent.singlegame.adsdk.utils.ResourceUtils;

/**
 * SDK 用到的资源 id：每个 getter 返回名字为 get_ 之后部分的资源；带参数的 getter 按参数名字查找。
 */
public class ResId {

    /**
     * Needs AdSDKInner.init to have run first. Before that getContext is null, and the lookup in
     * ResourceUtils throws NullPointerException when it calls getResources.
     */
    private static int layout(String name) {
        return ResourceUtils.getLayoutId(AdSDKInner.getInstance().getContext(), name);
    }

    private static int id(String name) {
        return ResourceUtils.getId(AdSDKInner.getInstance().getContext(), name);
    }

    public static int get_tencent_singlegame_dialog_imgad() {
        return layout("tencent_singlegame_dialog_imgad");
    }

    public static int get_tencent_singlegame_adsdk_imgad_close() {
        return id("tencent_singlegame_adsdk_imgad_close");
    }

    public static int get_tencent_singlegame_adsdk_imgad_iv() {
        return id("tencent_singlegame_adsdk_imgad_iv");
    }

    public static int get_tencent_singlegame_dialog_adview_h() {
        return layout("tencent_singlegame_dialog_adview_h");
    }

    public static int get_tencent_singlegame_dialog_adview_v() {
        return layout("tencent_singlegame_dialog_adview_v");
    }

    public static int get_tencent_singlegame_dialog_adview_item_h() {
        return layout("tencent_singlegame_dialog_adview_item_h");
    }

    public static int get_tencent_singlegame_dialog_adview_item_v() {
        return layout("tencent_singlegame_dialog_adview_item_v");
    }

    /**
     * The argument decides the id, not the method name: for example, passing "x" resolves id x
     * whichever of these name-taking getters is called.
     */
    public static int get_tencent_singlegame_adsdk_adview_close(String name) {
        return id(name);
    }

    public static int get_tencent_singlegame_adsdk_adview_listview(String name) {
        return id(name);
    }

    public static int get_tencent_singlegame_adview_bigimg(String name) {
        return id(name);
    }

    public static int get_tencent_singlegame_adsdk_adviewitem_icon(String name) {
        return id(name);
    }

    public static int get_tencent_singlegame_adsdk_adviewitem_gamename(String name) {
        return id(name);
    }

    public static int get_tencent_singlegame_adsdk_adviewitem_gametitle(String name) {
        return id(name);
    }

    public static int get_tencent_singlegame_adsdk_adviewitem_gamedesc(String name) {
        return id(name);
    }

    public static int get_tencent_singlegame_adsdk_adviewitem_downloadbtn() {
        return id("tencent_singlegame_adsdk_adviewitem_downloadbtn");
    }

    public static int get_tencent_singlegame_adsdk_adviewitem_root() {
        return id("tencent_singlegame_adsdk_adviewitem_root");
    }
}
