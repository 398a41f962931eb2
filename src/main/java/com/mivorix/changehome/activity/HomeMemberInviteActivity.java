/*
 * Lets the user invite another person into a home by phone number or email address. The home id
 * and name arrive as intent extras; the name titles the page and the id is sent with the invite.
 * The invite button is enabled only while the input is non-blank. The contact icon first asks for
 * READ_CONTACTS, then opens the system contact picker, and the picked contact's first phone number
 * is written into the input. Tapping invite checks the input, posts it to the phone or email
 * invite endpoint with the stored account token, returns RESULT_OK and closes on success, and
 * otherwise shows a toast chosen by the response code.
 */
package com.mivorix.changehome.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rilixtech.CountryCodePicker;
import com.mivorix.changehome.R;
import com.mivorix.changehome.base.BaseActivity;
import com.mivorix.changehome.constant.Constant;
import com.mivorix.changehome.net.RestClient;
import com.mivorix.changehome.net.callback.IError;
import com.mivorix.changehome.net.callback.IFailure;
import com.mivorix.changehome.net.callback.ISuccess;
import com.mivorix.changehome.permission.PermissionListener;
import com.mivorix.changehome.util.log.PeachLogger;
import com.mivorix.changehome.util.storage.PeachPreference;
import com.mivorix.changehome.util.string.StringUtil;

import java.util.List;
import java.util.WeakHashMap;

public class HomeMemberInviteActivity extends BaseActivity implements View.OnClickListener {

    private CountryCodePicker mCountryCodePicker;
    private EditText mEtAccount;
    private ImageView mIvContact;
    private Button mBtnInvite;

    /**
     * Both are read in getIntentData; a missing extra leaves them null, so the title is empty and
     * homeId is sent as null.
     */
    private String mHomeId;
    private String mHomeName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_member_invite;
    }

    @Override
    protected void getIntentData() {
        mHomeId = mIntent.getStringExtra("key_smart_home_id");
        mHomeName = mIntent.getStringExtra("key_smart_home_name");
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.page_title)).setText(mHomeName);
        findView(R.id.page_action).setVisibility(View.GONE);

        mCountryCodePicker = findView(R.id.ccp_home_member_invite);
        mEtAccount = findView(R.id.et_home_member_invite);
        mIvContact = findView(R.id.iv_home_member_invite);
        mBtnInvite = findView(R.id.btn_home_member_invite);
    }

    @Override
    protected void initListener() {
        mIvContact.setOnClickListener(this);
        mBtnInvite.setOnClickListener(this);
        // Only afterTextChanged does work, and it runs on every edit, including the setText from
        // the contact picker, so a picked number also enables the button.
        mEtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkBtnEnable();
            }
        });
    }

    /**
     * It runs only on text changes, so before the first edit the button keeps the enabled state
     * set in the layout.
     */
    private void checkBtnEnable() {
        String account = mEtAccount.getText().toString();
        mBtnInvite.setEnabled(!StringUtil.isBlank(account));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_member_invite:
                // The picker is launched only after the permission is granted, and its result
                // comes back to onActivityResult under REQUEST_CODE_READ_CONTACT; a denial only
                // shows a toast.
                requestRuntimePermissions(new String[]{Manifest.permission.READ_CONTACTS}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent pickIntent = new Intent();
                        pickIntent.setAction(Intent.ACTION_PICK);
                        pickIntent.setData(ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(pickIntent, Constant.REQUEST_CODE_READ_CONTACT);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        toast(R.string.note_permission_contact);
                    }
                });
                break;
            case R.id.btn_home_member_invite:
                String account = mEtAccount.getText().toString();
                // Input must pass StringUtil.isNum or StringUtil.isEmail; inviteMember repeats the
                // isNum test to pick the endpoint, so an input that passes here always matches one
                // branch there.
                if (!StringUtil.isNum(account) && !StringUtil.isEmail(account)) {
                    toast(R.string.note_email_invalid);
                    return;
                }
                inviteMember();
                break;
        }
    }

    private void inviteMember() {
        String account = mEtAccount.getText().toString();
        String countryCode = mCountryCodePicker.getSelectedCountryCodeWithPlus();
        String token = PeachPreference.getAccountToken();
        String url;
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        if (StringUtil.isNum(account)) {
            url = "mivorix_home/user/phone/invite";
            params.put("phone", account);
            params.put("phoneCode", countryCode);
        } else {
            url = "mivorix_home/user/email/invite";
            params.put("email", account);
        }
        params.put("homeId", mHomeId);
        params.put("token", token);
        RestClient.builder()
                .url(url)
                .loader(this)
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        PeachLogger.d("SMART_HOME_MEMBER_INVITE", response);
                        // The server reports its outcome in the JSON "code" field, and only 200
                        // counts as success.
                        int code = JSON.parseObject(response).getInteger("code");
                        if (code == 200) {
                            // The result intent carries no extras, so the caller learns only that
                            // an invite succeeded.
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            toastSuccess();
                            HomeMemberInviteActivity.this.finish();
                        } else {
                            // phone and email invites report the same failures with different codes
                            if (StringUtil.isNum(account)) {
                                if (code == 951) {
                                    toast(R.string.note_member_non_admin_cant_invite);
                                } else if (code == 952) {
                                    toast(R.string.note_account_not_register);
                                } else if (code == 953) {
                                    toast(R.string.note_member_already_added);
                                } else if (code == 954) {
                                    toast(R.string.note_member_already_invited);
                                } else {
                                    toastFail();
                                }
                            } else {
                                // On the email path, 951 means an invalid email and the other
                                // messages move up to 953–956. An email response of 952 has no
                                // entry here and falls through to the generic failure toast.
                                if (code == 951) {
                                    toast(R.string.note_email_invalid);
                                } else if (code == 953) {
                                    toast(R.string.note_member_non_admin_cant_invite);
                                } else if (code == 954) {
                                    toast(R.string.note_account_not_register);
                                } else if (code == 955) {
                                    toast(R.string.note_member_already_added);
                                } else if (code == 956) {
                                    toast(R.string.note_member_already_invited);
                                } else {
                                    toastFail();
                                }
                            }
                        }
                    }
                })
                .failure(new IFailure() {
                    // Transport failures and error callbacks both end in the same generic toast,
                    // with no response code shown.
                    @Override
                    public void onFailure() {
                        toastFail();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        toastFail();
                    }
                })
                .build()
                .post();
    }

    /**
     * 获取联系人姓名和手机号码
     */
    private String[] getPhoneContacts(Uri contactData) {
        // Index 0 holds the display name and index 1 the first phone number. Either stays null
        // when not found, and both do when the contact query returns no cursor or no row.
        String[] contact = new String[2];

        ContentResolver cr = getContentResolver();
        // All columns of the picked contact are queried; the Contacts row holds the name and id
        // but no phone number.
        Cursor cursor = cr.query(contactData, null,
                null, null, null);
        if (cursor != null) {
            // A contact that yields no row returns the array with both entries still null.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return contact;
            }

            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);

            // 取得电话号码
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Phone numbers live in a separate table keyed by CONTACT_ID. Only the first row is
            // read, so a contact with several numbers yields whichever one the query returns
            // first.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contactId},
                    null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
            }
            // The phone cursor is closed inside its own block and the contact cursor only after
            // it, so both are released on the found path.
            cursor.close();
        }
        return contact;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other request code, or a cancelled pick, leaves the input unchanged.
        if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_CODE_READ_CONTACT) {
            if (data == null) {
                return;
            }

            Uri contactData = data.getData();
            String[] contact = getPhoneContacts(contactData);
            // A contact without a phone number changes nothing.
            if (contact[1] == null) {
                return;
            }
            // Only spaces and leading zeros are removed, so "0 123 456" becomes "123456". Other
            // characters, such as dashes or a leading plus, are kept.
            String contactPhone = contact[1].replaceAll(" ", "").replaceFirst("^0*", "");
            if (!StringUtil.isBlank(contactPhone)) {
                mEtAccount.setText(contactPhone);
                // The cursor is moved to the end of the inserted number so the user can keep
                // typing after it.
                mEtAccount.setSelection(contactPhone.length());
            }
        }
    }
}
