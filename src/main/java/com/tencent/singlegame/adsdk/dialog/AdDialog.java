/*
 * Shows a centered ad dialog with one large promo image above a list of up to three game rows. It
 * picks the portrait or landscape layout and sizes everything from the screen's pixel metrics. The
 * constructor runs init, which inflates the layout, computes the static width and height that the
 * row adapter reads later, wires the close button, the image and the row buttons, and sends a show
 * statistic. Rows come from AdNetworkHandler's game item list through setUIData. Clicks on the
 * image or a row button dismiss the dialog, look up a JSON entry in AdNetworkHandler and pass it
 * to BaseDialog.clickDownloadItem.
 */
package com.tencent.singlegame.adsdk.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.singlegame.adsdk.ResId;
import com.tencent.singlegame.adsdk.floatview.FloatViewHelper;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;
import com.tencent.singlegame.adsdk.logic.GameItem;
import com.tencent.singlegame.adsdk.utils.LogUtils;
import com.tencent.singlegame.adsdk.utils.ResourceUtils;
import com.tencent.singlegame.adsdk.utils.UIUtils;
import com.tencent.singlegame.adsdk.widget.AsyncImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDialog extends BaseDialog {

    /**
     * Appended to resource names to pick the landscape variant of a layout or view id;
     * getOrientationSuffix returns it whenever height does not exceed width, so a square screen
     * counts as landscape.
     */
    private final static String ORIENTATION_H_SUFFIX = "_h";

    private final static String ORIENTATION_V_SUFFIX = "_v";

    /**
     * Screen size in pixels, rewritten by every init call; being static, these hide BaseDialog's
     * fields of the same name and are shared by all instances and by the static adapter.
     */
    protected static int mDisplayWidth;

    protected static int mDisplayHeight;

    private ImageView mCloseView;
    private AsyncImageView mBigImgView;

    private ListView mListView;
    private AdContentdapter contentAdapter;

    private IAdViewCloseListener closeListener;
    /**
     * Content size used for the rows and the big image. In portrait, height is 60% of the dialog
     * height and width is the dialog width; landscape writes only height (the full dialog height),
     * so width keeps the value an earlier portrait init left, or 0.
     */
    private static int height = 0;
    private static int width = 0;

    /**
     * Reads the static metrics, so the result reflects the last init call rather than the current
     * rotation.
     */
    private static String getOrientationSuffix() {
        return (mDisplayHeight > mDisplayWidth) ? ORIENTATION_V_SUFFIX : ORIENTATION_H_SUFFIX;
    }

    /**
     * Runs after BaseDialog's constructor, so it can rely on BaseDialog's static mContext and on
     * the window setup done there.
     */
    private void init(final Context context) {

        // BaseDialog's constructor has already set the window type.
        Window dialogWindow = getWindow();

        dialogWindow.setGravity(Gravity.CENTER);

        // The default display's metrics give the pixel size in the current orientation, which
        // decides both the layout variant and every size below.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


        String screenImgUrl;

        UIUtils.isLandOrienation();
        // Portrait example at 1080x1920: the dialog is 1536 high and (int)(1536*0.67)=1029 wide,
        // so width=1029 and height=(int)(1536*0.6)=921.
        if (mDisplayHeight > mDisplayWidth) {
            layout.height = (int) (mDisplayHeight * 0.8);
            layout.width = (int) (layout.height * 0.67);
            screenImgUrl = AdNetworkHandler.getInstance(context).vScreenImgUrl;
            width = layout.width;
            height = (int) (layout.height * 0.6);
        } else {
            // Landscape example at 1920x1080: the dialog is 864 high and (int)(864*1.6)=1382 wide;
            // height becomes 864 and width is left unchanged.
            layout.height = (int) (mDisplayHeight * 0.8);
            layout.width = (int) (layout.height * 1.6);
            screenImgUrl = AdNetworkHandler.getInstance(context).hScreenImgUrl;
            height = layout.height;
        }

        int layoutId = ResId.get_tencent_singlegame_dialog_adview_h();
        if (!getOrientationSuffix().equalsIgnoreCase(ORIENTATION_H_SUFFIX)) {
            layoutId = ResId.get_tencent_singlegame_dialog_adview_v();
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // The two-argument setContentView is not overridden by BaseDialog, so the view gets the
        // layout params computed above.
        setContentView(view, layout);

        // Child ids are looked up by name plus the orientation suffix, so they match the layout
        // variant inflated above.
        mCloseView = view.findViewById(ResId.get_tencent_singlegame_adsdk_adview_close("tencent_singlegame_adsdk_adview_close" + getOrientationSuffix()));
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismissing. Any exception from either step is
                // swallowed, and the dialog may then stay open.
                try {
                    if (closeListener != null)
                        closeListener.onAdDialogDismiss();

                    AdDialog.this.dismiss();
                } catch (Exception e) {

                }
            }
        });

        mListView = view.findViewById(ResId.get_tencent_singlegame_adsdk_adview_listview("tencent_singlegame_adsdk_adview_listview" + getOrientationSuffix()));
        mBigImgView = view.findViewById(ResId.get_tencent_singlegame_adview_bigimg("tencent_singlegame_adview_bigimg" + getOrientationSuffix()));
        mBigImgView.setImageWithURL(screenImgUrl);
        LinearLayout.LayoutParams bigimageLayout = (LinearLayout.LayoutParams) mBigImgView.getLayoutParams();
        // Portrait: the image spans the content width less 40dp and is 0.5609756 of that width
        // high. At width 1029 that gives height 577, and at density 3 the width is 909.
        if (mDisplayHeight > mDisplayWidth) {
            bigimageLayout.height = (int) (width * 0.5609756F);
            bigimageLayout.width = (int) (width - UIUtils.density * 40);
        } else {
            // Landscape: the image is 90% of the content height, and its width is 0.6388889 of
            // that height. At height 864 that gives 777 high and 496 wide.
            bigimageLayout.height = (int) (height * 0.9);
            bigimageLayout.width = (int) (bigimageLayout.height * 0.6388889F);
        }

        bigimageLayout.gravity = Gravity.CENTER_HORIZONTAL;
        mBigImgView.setLayoutParams(bigimageLayout);
        mBigImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The big image uses entry 1 of AdNetworkHandler's default game info. A lookup
                    // failure is caught and logged before dismiss, so the dialog stays open.
                    JSONObject jo = (JSONObject) AdNetworkHandler.getInstance(context).mDefalutGameInfoJson.get(1);
                    if (jo != null) {
                        // Dismisses first, then logs scene 5 with action 2 for index 1. It then
                        // starts the open-or-download flow with the same scene and index, which
                        // continueGo reuses for its own statistics.
                        AdDialog.this.dismiss();
                        AdNetworkHandler.getInstance(mContext).sendTLogStat(
                                5,
                                2,
                                new ArrayList<Integer>(Arrays.asList(1)));
                        clickDownloadItem(mContext, jo, 5, 1);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(e.getStackTrace().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mListView.setFooterDividersEnabled(false);
        contentAdapter = new AdContentdapter(context, this);
        mListView.setAdapter(contentAdapter);

        // The floating view is assigned as close listener here, after the click handlers are wired
        // but before the dialog can receive clicks.
        closeListener = FloatViewHelper.getFloatView();
        LogUtils.i("adDialog real show");
        // Sent once per construction, not once per show. The indices 1 to 4 match the clickable
        // targets: entry 1 is the big image and 2 to 4 are the three row buttons.
        AdNetworkHandler.getInstance(mContext).sendTLogStat(
                4,
                1,
                new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4)));
    }

    /**
     * Copies AdNetworkHandler's current game list into the adapter. The adapter keeps its own
     * copy, not the live list, so call this again after that list changes.
     */
    public void setUIData() {
        if (contentAdapter != null) {
            LogUtils.i("adDialog setUIData");
            contentAdapter.setData(AdNetworkHandler.getInstance(getContext()).mGameItemList);
            contentAdapter.notifyDataSetChanged();
        }
    }

    public AdDialog(Context context) {
        // Uses the SDK dialog style, looked up by its resource name.
        super(context, ResourceUtils.getStyleId(context, "TencentSingleGameSDKCustomDialogStyle"));
        init(context);
    }

    public AdDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Binds GameItem rows to the list. It holds the dialog only through a WeakReference, so a row
     * button does nothing once the dialog has been collected; row heights come from AdDialog's
     * static height.
     */
    static class AdContentdapter extends BaseAdapter {

        WeakReference<AdDialog> dialog;
        Context mContext;
        private CopyOnWriteArrayList<GameItem> datas = new CopyOnWriteArrayList<>();

        public AdContentdapter(Context context, AdDialog adDialog) {
            mContext = context;
            this.dialog = new WeakReference<AdDialog>(adDialog);
        }

        public void setData(CopyOnWriteArrayList<GameItem> mGameItemList) {
            // Clear followed by addAll replaces the contents while keeping the same list object.
            datas.clear();
            datas.addAll(mGameItemList);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public GameItem getItem(int position) {
            // Returns null for positions past the end instead of throwing.
            return (datas != null && datas.size() > position) ? datas.get(position) : null;
        }

        @Override
        public int getCount() {
            return (datas != null) ? datas.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder viewHolder;

            // Layout params and row height are set only when a new row is inflated; a recycled
            // convertView keeps the height computed when it was created.
            if (convertView == null) {
                int layoutId = ResId.get_tencent_singlegame_dialog_adview_item_h();
                if (!getOrientationSuffix().equalsIgnoreCase(ORIENTATION_H_SUFFIX)) {
                    layoutId = ResId.get_tencent_singlegame_dialog_adview_item_v();
                }
                view = LayoutInflater.from(mContext).inflate(layoutId, null);
                viewHolder = new ViewHolder();
                viewHolder.gameIcon = view
                        .findViewById(ResId.get_tencent_singlegame_adsdk_adviewitem_icon("tencent_singlegame_adsdk_adviewitem_icon" + getOrientationSuffix()));

                viewHolder.gameName = view
                        .findViewById(ResId.get_tencent_singlegame_adsdk_adviewitem_gamename("tencent_singlegame_adsdk_adviewitem_gamename" + getOrientationSuffix()));
                viewHolder.gameTitle = view.findViewById(ResId.get_tencent_singlegame_adsdk_adviewitem_gametitle("tencent_singlegame_adsdk_adviewitem_gametitle" + getOrientationSuffix()));
                viewHolder.gameDesc = view.findViewById(ResId.get_tencent_singlegame_adsdk_adviewitem_gamedesc("tencent_singlegame_adsdk_adviewitem_gamedesc" + getOrientationSuffix()));
                viewHolder.gameButton = view.findViewById(ResId.get_tencent_singlegame_adsdk_adviewitem_downloadbtn());

                viewHolder.rootView = view.findViewById(ResId.get_tencent_singlegame_adsdk_adviewitem_root());
                AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 1);
                // Up to three rows share the content height less 90 px. At height 921, each of
                // three or more rows is (921-90)/3=277, while a single row gets 831. A ListView
                // only asks for views when the count is at least one, so the divisor is not 0.
                int adapterCount = getCount();
                if (adapterCount >= 3)
                    linearParams.height = (height - 90) / 3;
                else linearParams.height = (height - 90) / adapterCount;

                view.setLayoutParams(linearParams);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            GameItem ginfo = getItem(position);

            if (ginfo == null) {
                view = null;
            } else {
                viewHolder.gameIcon.setImageWithURL(ginfo.sGameImg);
                viewHolder.gameName.setText(ginfo.sGameName);
                viewHolder.gameTitle.setText(ginfo.sGameTitle);
                viewHolder.gameDesc.setText(ginfo.sGameDesc);

                // A new listener is set on every bind, so a recycled row captures its current
                // position.
                viewHolder.gameButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the first three rows act. Row p maps to JSON entry p+2 and to
                        // statistics scene p+6, so row 0 is entry 2 with scene 6 and row 2 is
                        // entry 4 with scene 8.
                        if (position < 3)
                            try {
                                AdDialog adDialog = dialog.get();
                                if (adDialog != null) {
                                    JSONObject jo = (JSONObject) AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson.get(position + 2);
                                    if (jo != null) {
                                        // Dismisses before logging action 2 and starting the
                                        // open-or-download flow, in the same order as the big
                                        // image handler.
                                        adDialog.dismiss();
                                        int index = position + 2;
                                        int tlogScene = 6;
                                        if (position == 0)
                                            tlogScene = 6;
                                        else if (position == 1)
                                            tlogScene = 7;
                                        else if (position == 2)
                                            tlogScene = 8;
                                        AdNetworkHandler.getInstance(mContext).sendTLogStat(
                                                tlogScene,
                                                2,
                                                new ArrayList<Integer>(Arrays.asList(index)));
                                        clickDownloadItem(mContext, jo, tlogScene, index);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(e.getStackTrace().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }

                });
            }
            return view;
        }

    }

    /**
     * Stored as a row's tag so recycled rows skip the id lookups.
     */
    static class ViewHolder {
        AsyncImageView gameIcon;
        TextView gameName;
        TextView gameTitle;
        TextView gameDesc;
        View gameButton;
        View rootView;
    }

}
