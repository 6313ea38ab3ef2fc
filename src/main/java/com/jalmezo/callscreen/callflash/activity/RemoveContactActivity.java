/*
 * Lists the PersonaliseContact records held by ContactsDbManager and lets the user delete a chosen
 * subset. Tapping the edit text toggles the adapter's checkboxes; each item click hands back the
 * adapter's current selection, which is copied here and enables the delete layout when it is
 * non-empty. Deleting goes through ContactsDbManager, then clears the selection, reloads the list
 * through initData and sends a local CONTACTS_DATA_UPDATE_BROADCAST so other screens can refresh.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.adapter.RemoveContactAdapter;
import com.jalmezo.callscreen.callflash.bean.PersonaliseContact;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactsCallBack;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactsDbCallBack;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactsDbManager;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoveContactActivity extends BaseActivity {
 private TextView mEditText;
    private RemoveContactAdapter mAdapter;
    private FrameLayout mSettingLayout;
    /**
     * Copy of the adapter's selection, replaced on every item click; deleteData reads this list,
     * not the adapter's.
     */
    private ArrayList<PersonaliseContact> mSelectList = new ArrayList<>();
    /**
     * True while the checkboxes are hidden, meaning the next tap on the edit text enters selection
     * mode.
     */
    private boolean isEdit = true;


    @Override
    protected void initData() {
        // Also rerun after each delete; a null or empty result still passes an empty list to the
        // adapter instead of leaving it untouched.
        ContactsDbManager.getContactsDbAll(new ContactsCallBack() {
            @Override
            public void success(@NonNull ArrayList<PersonaliseContact> list) {
                if (list != null && list.size() > 0) {
                    mAdapter.addDataList(list, true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.addDataList(new ArrayList<>(), true);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_set_contact);
        Typeface roboto_regular = TypeFaceUtil.getRobotoRegular();
        ImageView iv_back = findViewById(R.id.iv_back);
        TextView tv_title = findViewById(R.id.tv_title);
        mEditText = findViewById(R.id.tv_edit);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mSettingLayout = findViewById(R.id.fl_setting);
        TextView mSettingTv = findViewById(R.id.tv_setting);
        // Delete stays disabled until at least one contact is selected.
        mSettingLayout.setEnabled(false);
        tv_title.setTypeface(roboto_regular);
        mEditText.setTypeface(roboto_regular);
        mSettingTv.setTypeface(roboto_regular);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new RemoveContactAdapter(this);
        recyclerView.setAdapter(mAdapter);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    // show the checkboxes
                    mAdapter.showOrHideCheckBox(mAdapter.CHECKBOXSHOW);
                    mEditText.setText(R.string.cancel);
                    isEdit = false;
                } else {
                    // hide the checkboxes
                    mAdapter.showOrHideCheckBox(mAdapter.CHECKBOXHIDE);
                    mEditText.setText(R.string.edit);
                    isEdit = true;
                    // Leaving selection mode clears the adapter's selection and disables delete,
                    // so no deletion can start until a new item click.
                    mAdapter.mSelectList.clear();
                    mSettingLayout.setEnabled(false);
                }
            }
        });
        mAdapter.setOnItemClickListener(new RemoveContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, List<PersonaliseContact> list) {
                mSelectList.clear();
                mSelectList.addAll(list);
                // Delete is enabled only while the adapter reports at least one selected contact.
                mSettingLayout.setEnabled(list.size() > 0);
            }
        });
        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData();


            }
        });
    }

    private void deleteData() {
        // An empty selection does nothing and makes no database call.
        if (mSelectList != null && mSelectList.size() > 0) {
            ContactsDbManager.deleteContactsDb(mSelectList, new ContactsDbCallBack() {
                @Override
                public void success(boolean success) {
                    // Runs the same steps whatever the success flag holds: clear the selection,
                    // disable delete and reload the list.
                    mAdapter.mSelectList.clear();
                    mSettingLayout.setEnabled(false);
                    initData();

                    // The "Data" extra marks the change as a contacts update for receivers of this
                    // action.
                    Intent intent = new Intent(LocalBroadcastActions.CONTACTS_DATA_UPDATE_BROADCAST);
                    intent.putExtra("Data", "CONTACTS");
                    LocalBroadcastManager.getInstance(RemoveContactActivity.this).sendBroadcast(intent);
                }
            });
        }
    }


}
