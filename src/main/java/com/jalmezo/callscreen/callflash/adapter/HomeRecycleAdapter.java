/*
 * Shows HomeInfo items in three row kinds chosen by each item's type field: a permission banner
 * that opens notification-access settings, an ad slot, and regular entries. A regular entry loads
 * a preview from the first source that applies, opens ResultsActivity when tapped, and has a check
 * icon. For a downloaded entry the icon makes it the one selected entry, saves it through
 * DefalutAnimationManager and broadcasts a data update; for one not yet downloaded it opens
 * ResultsActivity. Selection lives in each HomeInfo's isselect flag; clearSelect resets all flags,
 * and a posted runnable redraws the whole list.
 */
package com.jalmezo.callscreen.callflash.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.activity.ResultsActivity;
import com.jalmezo.callscreen.callflash.adapter.baseadapter.BaseRecyleAdapter;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.dialog.DialogUtils;
import com.jalmezo.callscreen.callflash.module.animationdb.DbCallBack;
import com.jalmezo.callscreen.callflash.module.animationdb.DefalutAnimationManager;
import com.jalmezo.callscreen.callflash.utils.GlideUtil;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;

public class HomeRecycleAdapter extends BaseRecyleAdapter<HomeInfo> {
    /**
     * These two values serve both as HomeInfo types and as view types; every other item type maps
     * to view type 0.
     */
    private final int TYPEPERMISSION = 1011;
    private final int TYPEAD = 2022;
    private Activity activity;
    private Context mContext;
    /**
     * new Handler() binds to the calling thread's Looper, so the adapter must be built on a thread
     * that has one, such as the main thread.
     */
    private Handler handler;
    /**
     * Read once here, so the banner arrow's rotation stays the same for the adapter's lifetime.
     */
    private boolean isArabic;

    public HomeRecycleAdapter(Context context) {
        super(context);
        this.mContext = context;
        activity = (Activity) mContext;
        handler = new Handler();
        isArabic = Utils.isArabic(mContext);
    }

    /**
     * Only resets flags and does not redraw; a null list is skipped.
     */
    public  void clearSelect(){
        if(datas!=null){
            for(HomeInfo homeInfo : datas){
                homeInfo.setIsselect(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type  = datas.get(position).getType();
        if(type == TYPEPERMISSION)
            return TYPEPERMISSION;

        if(type == TYPEAD)
            return TYPEAD;

        return  0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if(type == TYPEPERMISSION){
            TitleHolder titleHolder = (TitleHolder)holder;
            titleHolder.mItemHomeTitleClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.gotoNotificationAccessSetting(activity);
                    PermissionUtil.showTips(activity);
                }
            });

            // Since isArabic never changes, rotated holders are never reused in a layout that
            // expects no rotation.
            if(isArabic)
                titleHolder.mItemHomeTitleImage.setRotation(180);

        }else if(type == TYPEAD){
            final AdHolder adHolder = (AdHolder)holder;
            loadAd(adHolder);
        }
        else{
            final HomeHolder homeHolder = (HomeHolder)holder;
                final HomeInfo info = datas.get(position);
                // The first source that applies wins: a non-empty icon URL, then type 6 as an
                // image at the path, type 5 as a video frame from the path, type 4 as the fixed
                // DIY drawable, and otherwise the resource id. A type 5 item with an empty URL
                // uses glideVideoLoading on its path.
                if(info.getDataIconUrl()!=null && !"".equals(info.getDataIconUrl())){
                    GlideUtil.glideOriginalImageLoading(activity, info.getDataIconUrl(), homeHolder.mItemHomeImage);
                }else if (info.getType() == 6) {
                    GlideUtil.glideOriginalImageLoading(activity, info.getPath(), homeHolder.mItemHomeImage);
                }else if (info.getType() == 5) {
                    GlideUtil.glideVideoLoading(activity, info.getPath(), homeHolder.mItemHomeImage);
                }else if (info.getType() == 4) {
                    GlideUtil.glideVideoLoading(activity, R.drawable.bg_item_diy, homeHolder.mItemHomeImage);
                }else{
                    int resid = info.getIconid();
                    // A resource id of 0 means no icon, so the recycled image is cleared.
                    if(resid != 0){
                        GlideUtil.glideOriginalImageLoading(activity,resid, homeHolder.mItemHomeImage);
                    }else{
                        Glide.with(activity).clear(homeHolder.mItemHomeImage);
                    }
                }
                homeHolder.mItemHomeCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For a downloaded entry, tapping an unselected one clears all others
                        // first, so only one stays selected; tapping the selected one does
                        // nothing.
                        if(info.isDownloaded()){
                            if (!info.isIsselect() ) {
                                clearSelect();
                                info.setIsselect(true);
                                // Posting runs notifyDataSetChanged after this click handler
                                // returns, not during it.
                                handler.post(runnable);
                                // The save starts after the flag change and the queued redraw, so
                                // the checkmark moves whether or not the save works.
                                DefalutAnimationManager.addDefalutAnimatonInfo(info, new DbCallBack() {
                                    @Override
                                    public void onResult(boolean result, HomeInfo homeInfo) {
                                        // This check runs before the result is tested, so the
                                        // notification-access dialog can appear even when the save
                                        // failed.
                                        if(!PermissionUtil.notificationListenerEnable()) {
                                            DialogUtils.showNotTipDialog(activity);
                                        }
                                        // A failed save reports nothing as applied.
                                        if (!result) return;
                                        Toast.makeText(mContext,R.string.Set_successfully,Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
                                        // The "from" extra marks that the update came from this
                                        // screen.
                                        intent.putExtra("from", "home" );
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                });
                            }
                        }else{
                            Intent intent = new Intent(mContext,ResultsActivity.class);
                            // HomeInfo travels as an Intent extra, so it is Parcelable or
                            // Serializable.
                            intent.putExtra("homeinfo",info);
                            mContext.startActivity(intent);
                        }
                    }
                });
                // Tapping the entry itself always opens ResultsActivity, whatever the download
                // state.
                homeHolder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,ResultsActivity.class);
                        intent.putExtra("homeinfo",info);
                        mContext.startActivity(intent);
                    }
                });
                homeHolder.mItemHomeCheck.setVisibility(View.VISIBLE);
                if(info.isIsselect()){
                    homeHolder.mItemHomeCheck.setImageResource(R.drawable.ic_select_24dp);
                }else{
                    homeHolder.mItemHomeCheck.setImageResource(R.drawable.ic_unselect_24dp);
                }
                homeHolder.mItemHomeCheck.setVisibility(View.VISIBLE);
                // The icon left on screen is the download arrow for an entry not yet downloaded,
                // and the selected or unselected mark otherwise.
                if (info.isDownloaded()){
                    if(info.isIsselect()){
                        homeHolder.mItemHomeCheck.setImageResource(R.drawable.ic_select_24dp);
                    }else{
                        homeHolder.mItemHomeCheck.setImageResource(R.drawable.ic_unselect_24dp);
                    }
                }else{
                    homeHolder.mItemHomeCheck.setImageResource(R.drawable.ic_file_download_black_24dp);
                }
        }
    }

    /**
     * Redraws every row, so the entry that lost its selection in clearSelect also loses its mark;
     * refreshing only the tapped row would leave the old mark in place.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();

        }
    };

    /**
     * Views of a regular entry; the typeface is fetched once for each holder.
     */
    private class HomeHolder extends RecyclerView.ViewHolder{
        private  FrameLayout mItemHomeClick;
        private  ImageView mItemHomeImage;
        private  ImageView mItemHomeCheck;
        private  TextView mItemHomePeople;
        private  TextView mItemHomePhone;

        public HomeHolder(View itemView) {
            super(itemView);
            Typeface mTypeFaceReg = TypeFaceUtil.getRobotoRegular();

            mItemHomeClick = itemView.findViewById(R.id.item_home_click);
            mItemHomeImage = itemView.findViewById(R.id.item_home_image);
            mItemHomeCheck = itemView.findViewById(R.id.item_home_check);
            mItemHomePeople = itemView.findViewById(R.id.item_home_people);
            mItemHomePhone = itemView.findViewById(R.id.item_home_phone);
            mItemHomePeople.setTypeface(mTypeFaceReg, Typeface.BOLD);
            mItemHomePhone.setTypeface(mTypeFaceReg);
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder{
        private FrameLayout mItemHomeTitleClick;
        private TextView mItemHomeTitleTitle;
        private ImageView mItemHomeTitleImage;
        public TitleHolder(View itemView) {
            super(itemView);
            mItemHomeTitleClick = itemView.findViewById(R.id.item_home_title_click);
            mItemHomeTitleTitle = itemView.findViewById(R.id.item_home_title_title);
            mItemHomeTitleImage = itemView.findViewById(R.id.item_home_title_image);
            mItemHomeTitleTitle.setTypeface(TypeFaceUtil.getRobotoRegular());
        }
    }

    private class AdHolder extends RecyclerView.ViewHolder{
        private FrameLayout fl_junk_admob;

        public AdHolder(View itemView) {
            super(itemView);
            fl_junk_admob = itemView.findViewById(R.id.fl_junk_admob);
        }
    }

    private void loadAd(AdHolder holder){
    }

    /**
     * Each view type gets the holder that onBindViewHolder casts to, and both go through
     * getItemViewType, so changing one side without the other throws ClassCastException.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == TYPEPERMISSION){

            // inflater comes from the base adapter; attachToRoot false leaves attaching to
            // RecyclerView.
            holder = new TitleHolder(inflater.inflate(R.layout.item_home_title,parent,false));

        }else if(viewType == TYPEAD){

            holder = new AdHolder(inflater.inflate(R.layout.item_ad,parent,false));

        }
        else{
            holder = new HomeHolder(inflater.inflate(R.layout.item_home,parent,false));
        }
        return holder;
    }
}
