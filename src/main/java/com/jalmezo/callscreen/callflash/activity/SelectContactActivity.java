/*
 * Lets the user choose contacts to attach a HomeInfo theme to, with the theme passed in under the
 * LIST extra. After layout, the screen checks the contacts permission. With it, phone rows are
 * queried through QueryContactsHandler and fed into ContactAdapter. Without it, a permission
 * prompt replaces the save button until access is granted. Tapping the save layout hands the theme
 * and the adapter's data to SelectContactsManager, broadcasts a local update and closes the
 * screen.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.adapter.ContactAdapter;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.bean.PersonaliseContact;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactsCallBack;
import com.jalmezo.callscreen.callflash.module.contacticon.QueryContactsHandler;
import com.jalmezo.callscreen.callflash.module.selectcontacts.SelectCallBack;
import com.jalmezo.callscreen.callflash.module.selectcontacts.SelectContactsManager;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends BaseActivity{

    /**
     * Intent extra key under which callers put the serializable HomeInfo; onCreate reads it back
     * with this same key.
     */
    public static String LIST = "list";

    /**
     * Copy of the list the adapter passed on its latest item click; each click clears and refills
     * it rather than appending.
     */
    private ArrayList<PersonaliseContact> mSelectList = new ArrayList<>();
    private ContactAdapter mAdapter;
    private TextView mContactsPermissionText;
    private CardView mContactsPermissionClick;
    private FrameLayout mSettingLayout;
    private TextView mContactsPermissionSettingText;
    /**
     * Theme taken from the intent; while it is null, both loading and saving return early, so no
     * contacts are shown and saving does nothing.
     */
    private HomeInfo info;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity, which is the main thread.
     */
    private Handler initHandler = new Handler();

    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            getAllContact();
        }
    };

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_select_contact);
        // Posting to the decor view defers setup to a later main-thread message after the content
        // view is set. loadView runs before mLoadingRunnable is queued, so getAllContact finds the
        // views and the adapter already assigned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                loadView();
                initHandler.post(mLoadingRunnable);
            }
        });

    }

    private void loadView() {
        Typeface typeface = TypeFaceUtil.getRobotoRegular();

        ImageView mBack = findViewById(R.id.iv_back);
        TextView mTitle = findViewById(R.id.tv_title);
        TextView mEdit = findViewById(R.id.tv_edit);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mSettingLayout = findViewById(R.id.fl_setting);
        TextView mTvSetting = findViewById(R.id.tv_setting);
        mContactsPermissionText = findViewById(R.id.contacts_permission_text);
        mContactsPermissionClick = findViewById(R.id.contacts_permission_click);
        mContactsPermissionSettingText = findViewById(R.id.contacts_permission_setting_text);

        mTitle.setTypeface(typeface);
        mEdit.setTypeface(typeface);
        mTvSetting.setTypeface(typeface);
        mContactsPermissionText.setTypeface(typeface);
        mContactsPermissionSettingText.setTypeface(typeface);
        mAdapter = new ContactAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAdapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, List<PersonaliseContact> mList) {
                // Clearing first makes mSelectList mirror the adapter's latest list instead of
                // collecting duplicates across clicks.
                mSelectList.clear();
                mSelectList.addAll(mList);
            }
        });

        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });
        // A tap asks for the contacts permission. On grant, the prompt is hidden, the save layout
        // is shown and contacts are loaded; a denial leaves the prompt in place for another try.
        mContactsPermissionClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtil.requestContactsPermission(SelectContactActivity.this, new PermissionUtil.PermissionCallBack() {
                    @Override
                    public void onGranted() {
                        mContactsPermissionText.setVisibility(View.GONE);
                        mContactsPermissionClick.setVisibility(View.GONE);
                        mSettingLayout.setVisibility(View.VISIBLE);
                        loadContactsData();
                    }

                    @Override
                    public void onDenied() {

                    }
                });

            }
        });
        // In Arabic the back arrow is turned 180 degrees so it points the other way.
        if (isArabic) {
            mBack.setRotation(180);
        }
    }

    /**
     * Saves only when a theme was passed and the adapter holds at least one contact; otherwise the
     * tap does nothing and the screen stays open.
     */
    private void saveData() {
        if (info != null) {
            if (mAdapter.getAdapterData() != null &&
                    mAdapter.getAdapterData().size() > 0) {
                SelectContactsManager.addContactTheme(info, mAdapter.getAdapterData(), new SelectCallBack() {
                    @Override
                    public void onSuccess(boolean isSuccess) {
                        // Receivers of CONTACTS_DATA_UPDATE_BROADCAST get the extra "Data" set to
                        // "CONTACTS"; then the user sees a toast and the screen closes.
                        Intent intent = new Intent(LocalBroadcastActions.CONTACTS_DATA_UPDATE_BROADCAST);
                        intent.putExtra("Data", "CONTACTS");
                        LocalBroadcastManager.getInstance(SelectContactActivity.this).sendBroadcast(intent);
                        Toast.makeText(SelectContactActivity.this,getString(R.string.Set_successfully),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the theme after super.onCreate; if the extra is absent, getSerializableExtra
        // returns null and info stays null.
        if (getIntent() != null) {
            info = (HomeInfo) getIntent().getSerializableExtra(LIST);
        }
    }

    /**
     * Queries the contacts' phone rows for name, number, sort key, contact id, photo id, starred
     * flag and number type, and hands info.getPath() and a callback to the handler.
     */
    private void loadContactsData() {
        try {
            if (info == null) {
                return;
            }

            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    "sort_key",
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.STARRED,
                    ContactsContract.CommonDataKinds.Phone.TYPE

            };
            Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // The callback passes only a non-empty result to addDataList and then redraws the
            // whole list; an empty result changes nothing on screen.
            QueryContactsHandler mQueryContactsHandler = new QueryContactsHandler(getContentResolver(), info.getPath(), new ContactsCallBack() {
                @Override
                public void success(@NonNull ArrayList<PersonaliseContact> arrayList) {
                    if (arrayList != null && arrayList.size() > 0) {
                        mAdapter.addDataList(arrayList, true);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            });
            // Token 0 and a null cookie are passed. With no selection, every phone row is
            // returned, ordered ascending by sort_key under the locale's collation.
            mQueryContactsHandler.startQuery(0, null, phoneUri,
                    projection,
                    null,
                    null, "sort_key COLLATE LOCALIZED ASC");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between loading and showing the permission prompt. Hiding the save layout while the
     * permission is missing keeps saveData out of reach until contacts can load.
     */
    private void getAllContact() {
        boolean checkSelfPermissionContacts = PermissionUtil.checkSelfPermissionContacts(this);
        if (checkSelfPermissionContacts) {
            loadContactsData();
        } else {
            mContactsPermissionText.setVisibility(View.VISIBLE);
            mContactsPermissionClick.setVisibility(View.VISIBLE);
            mSettingLayout.setVisibility(View.GONE);
        }
    }

}
