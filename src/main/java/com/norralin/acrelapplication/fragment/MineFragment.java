/*
 * Shows the signed-in user's profile (icon, name, phone) above a menu list built from the menu
 * entries passed in the fragment arguments. initView renders the profile either from the cached
 * "userData" preference or by fetching it from the server, then turns each known menu code into a
 * list item. Items tagged 2, 3, 5 or 6 share this fragment's onClick; the others open their screen
 * from their own listener. Changing the icon runs camera or album, then crop, compress and upload,
 * then a re-fetch of the profile. The static flags in Consts decide whether the profile is fetched
 * again on create and on resume.
 */
package com.norralin.acrelapplication.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.activity.AppSettingActivity;
import com.norralin.acrelapplication.activity.FeedbackActivity;
import com.norralin.acrelapplication.activity.SetLanguageActivity;
import com.norralin.acrelapplication.activity.UserInfoActivity;
import com.norralin.acrelapplication.activity.UserReportActivity;
import com.norralin.acrelapplication.activity.VersionActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.MenuItem;
import com.norralin.acrelapplication.imagepickerdemo.WeChatPresenter;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DataCleanUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.GoToLocalAppUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.PermissionUtils;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.UploadTraceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.nanchen.compresshelper.CompressHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.utils.PBitmapUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener so that tagged menu items can share one dispatcher keyed
 * by the integer view tag.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * ButterKnife fills these views in onCreateView and releases them in onDestroyView; both
     * layout variants must contain these ids, since required bindings fail without them.
     */
    @BindView(R.id.user_icon)
    QMUIRadiusImageView mImageView;
    @BindView(R.id.user_name)
    TextView userText;
    @BindView(R.id.user_tele)
    TextView userTele;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    @BindView(R.id.ima)
    ImageView topImage;
    private Unbinder unbinder;
    /**
     * Request codes passed to the permission check, so onRequestPermissionsResult knows whether to
     * rerun takePhoto (23) or choosePhoto (24).
     */
    private final int PERMISSION_CODE_CAMERA1 = 23;
    private final int PERMISSION_CODE_CAMERA2 = 24;
    /**
     * Held so the clear-cache dialog can refresh the size shown on this item; it is only assigned
     * when the menu list has a "clearCache" entry, and only that item carries tag 3.
     */
    private QMUICommonListItemView cacheItem;

    /**
     * projectType 1 selects the alternate layout, which initView pairs with a matching fallback
     * top image.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        if (Consts.projectType == 1) {
            root = inflater.inflate(R.layout.fragment_mine2, container, false);
        } else {
            root = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        // Binding must happen before initView, which reads the bound views; the Unbinder is kept
        // for onDestroyView.
        unbinder = ButterKnife.bind(this, root);
        initView();
        return root;
    }

    /**
     * Builds a single section whose items follow the order of the passed menu list. Menu codes not
     * handled by the switch are skipped. With no arguments, or an empty or null list, an empty
     * section is still added.
     */
    public void initView() {
        // Once the profile has been fetched in this process, later views render from the cached
        // preference and make no network call.
        if (Consts.hasUpdateUserInfo) {
            setUserData();
        } else {
            initUserData();
        }
        Bundle bundle = getArguments();
        // Left icons are 20dp wide; their height wraps the drawable.
        int size = QMUIDisplayHelper.dp2px(MyApplication.getMyApplication(), 20);
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(MyApplication.getMyApplication());
        section.setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT).setUseTitleViewForSectionSpace(false);
        if (bundle != null) {

            // Unchecked cast of the list stored by newInstance under "mineMenus".
            List<MenuItem> menus = (List<MenuItem>) bundle.getSerializable("mineMenus");
            // An empty "ipAddress" preference falls back to "BaseIpAddress" for the top image
            // only.
            String ipAddress = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "ipAddress", "");
            if (TextUtils.isEmpty(ipAddress)) {
                ipAddress = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "BaseIpAddress", "");
            }
            String iconUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "iconUrl", "");
            String iconStr = bundle.getString("mineIcon", "");
            // Keeps the banner image within half the screen height.
            topImage.setMaxHeight(QMUIDisplayHelper.getScreenHeight(MyApplication.getMyApplication()) / 2);
            // An empty icon name skips the load and leaves the layout's own image. Otherwise the
            // URL is the three parts joined by slashes: ipAddress "A", iconUrl "B" and icon
            // "c.png" give "A/B/c.png".
            if (!TextUtils.isEmpty(iconStr)) {
                // The two branches differ only in the error drawable, which matches the layout
                // chosen in onCreateView.
                if (Consts.projectType == 1) {

                    Glide.with(this).load(ipAddress + "/" + iconUrl + "/" + iconStr)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.white_placeholder).error(R.drawable.top_pic2).into(topImage);
                } else {

                    Glide.with(this).load(ipAddress + "/" + iconUrl + "/" + iconStr)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.white_placeholder).error(R.drawable.top_pic).into(topImage);
                }
            }
            if (menus != null && menus.size() > 0) {

                for (MenuItem m : menus) {
                    // Each case creates an item with a bundled icon, swaps in a remote icon when
                    // the menu gives one, and then registers either this fragment with a numeric
                    // tag or its own listener.
                    switch (m.getfCode()) {
                        case "personInfo": {
                            QMUICommonListItemView userInfoItem = mGroupListView.createItemView(ContextCompat.getDrawable(MyApplication.getMyApplication(), R.mipmap.user),
                                    m.getfMenuname(), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                            // setUrlPic loads asynchronously, so the bundled icon stays visible
                            // until the remote one arrives, and stays for good if the load fails.
                            if (!TextUtils.isEmpty(m.getfIconurl())) {
                                setUrlPic(userInfoItem, m.getfIconurl());
                            }
                            section.addItemView(userInfoItem, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Ignores repeat taps on the same view within 500 ms, so one
                                    // tap opens a single screen.
                                    if (FastClickUtil.isFastClick(v, 500)) {
                                        return;
                                    }
                                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                                    // The target screen receives the server's menu id.
                                    intent.putExtra("menuId", m.getfMenuid());
                                    startActivity(intent);
                                }
                            });
                            break;
                        }
                        case "feedback": {
                            QMUICommonListItemView feedbackItem = mGroupListView.createItemView(ContextCompat.getDrawable(MyApplication.getMyApplication(), R.mipmap.feedback),
                                    m.getfMenuname(), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                            if (!TextUtils.isEmpty(m.getfIconurl())) {
                                setUrlPic(feedbackItem, m.getfIconurl());
                            }
                            // Tags map to branches of onClick: 2 is feedback, 3 clear cache, 5
                            // share, 6 language.
                            feedbackItem.setTag(2);
                            section.addItemView(feedbackItem, this);
                            break;
                        }
                        case "clearCache": {
                            cacheItem = mGroupListView.createItemView(ContextCompat.getDrawable(MyApplication.getMyApplication(), R.mipmap.cache),
                                    m.getfMenuname(), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                            if (!TextUtils.isEmpty(m.getfIconurl())) {
                                setUrlPic(cacheItem, m.getfIconurl());
                            }
                            // The cache size is computed synchronously while the list is built; if
                            // that throws, the item simply shows no size.
                            try {
                                cacheItem.setDetailText(DataCleanUtil.getTotalCacheSize(MyApplication.getMyApplication()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cacheItem.setTag(3);
                            section.addItemView(cacheItem, this);
                            break;
                        }
                        case "versionInfo": {
                            QMUICommonListItemView versionItem = mGroupListView.createItemView(ContextCompat.getDrawable(MyApplication.getMyApplication(), R.mipmap.version),
                                    m.getfMenuname(), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                            if (!TextUtils.isEmpty(m.getfIconurl())) {
                                setUrlPic(versionItem, m.getfIconurl());
                            }
                            section.addItemView(versionItem, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (FastClickUtil.isFastClick(view, 500)) {
                                        return;
                                    }
                                    Intent intent = new Intent(getActivity(), VersionActivity.class);
                                    intent.putExtra("menuId", m.getfMenuid());
                                    startActivity(intent);
                                }
                            });
                            break;
                        }
                        case "shareApp": {
                            QMUICommonListItemView shareItem = mGroupListView.createItemView(ContextCompat.getDrawable(MyApplication.getMyApplication(), R.mipmap.share),
                                    m.getfMenuname(), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                            if (!TextUtils.isEmpty(m.getfIconurl())) {
                                setUrlPic(shareItem, m.getfIconurl());
                            }
                            shareItem.setTag(5);
                            section.addItemView(shareItem, this);
                            break;
                        }
                        case "settings": {
                            QMUICommonListItemView settingItem = mGroupListView.createItemView(ContextCompat.getDrawable(MyApplication.getMyApplication(), R.mipmap.setting),
                                    m.getfMenuname(), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                            if (!TextUtils.isEmpty(m.getfIconurl())) {
                                setUrlPic(settingItem, m.getfIconurl());
                            }
                            section.addItemView(settingItem, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (FastClickUtil.isFastClick(v, 500)) {
                                        return;
                                    }
                                    Intent intent = new Intent(getActivity(), AppSettingActivity.class);
                                    intent.putExtra("menuId", m.getfMenuid());
                                    startActivity(intent);
                                }
                            });
                            break;
                        }
                        case "pushRecord": {
                            QMUICommonListItemView msgPushItem = mGroupListView.createItemView(ContextCompat.getDrawable(MyApplication.getMyApplication(), R.mipmap.push_record),
                                m.getfMenuname(), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                            if (!TextUtils.isEmpty(m.getfIconurl())) {
                                setUrlPic(msgPushItem, m.getfIconurl());
                            }
                            section.addItemView(msgPushItem, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (FastClickUtil.isFastClick(v, 500)) {
                                        return;
                                    }
                                    Intent intent = new Intent(getActivity(), UserReportActivity.class);
                                    // This screen receives the menu's action URL rather than its
                                    // menu id.
                                    intent.putExtra("actionUrl", m.getfActionurl());
                                    startActivity(intent);
                                }
                            });
                            break;
                        }
                        case "switchLanguage": {
                            QMUICommonListItemView languageItem = mGroupListView.createItemView(ContextCompat.getDrawable(MyApplication.getMyApplication(), R.mipmap.language),
                                m.getfMenuname(), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                            if (!TextUtils.isEmpty(m.getfIconurl())) {
                                setUrlPic(languageItem, m.getfIconurl());
                            }
                            languageItem.setTag(6);
                            section.addItemView(languageItem, this);
                            break;
                        }
                    }
                }
            }
        }

        section.addTo(mGroupListView);
    }


    /**
     * Loads a remote icon into a list item. The URL is built from the "ipAddress" and "iconUrl"
     * preferences only. The request is bound to this fragment through Glide.with(this), and the
     * drawable is applied only when it is ready; a failed load leaves the item unchanged.
     */
    private void setUrlPic(final QMUICommonListItemView itemView, String url) {
        String ipAddress = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "ipAddress", "");
        String iconUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "iconUrl", "");
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).asDrawable().load(ipAddress + "/" + iconUrl + "/" + url).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    itemView.setImageDrawable(resource);
                }
            });
        }
    }

    /**
     * Renders the profile from the JSON stored under "userData" by initUserData. An empty or
     * malformed string throws inside the try and leaves the views untouched, as does a missing
     * "userInfo" object, which makes userObject null.
     */
    private void setUserData() {
        String dataStr = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "userData", "");
        try {
            JSONObject dataObject = new JSONObject(dataStr);
            // The picture folder comes from the cached JSON's "userIconUrl", not from the
            // "iconUrl" preference used for menu icons.
            String iconUrl = dataObject.optString("userIconUrl", "");
            JSONObject userObject = dataObject.optJSONObject("userInfo");
            String userName = userObject.optString("fUsername", "");
            String userPhone = userObject.optString("fUserphone", "");
            String fApppicturename = userObject.optString("fApppicturename", "");
            String ipAddress = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "ipAddress", "");
            // With no picture name the bundled default avatar is shown; otherwise the server
            // picture loads, with the same avatar used on error.
            if (TextUtils.isEmpty(fApppicturename)) {
                Glide.with(MyApplication.getMyApplication()).load(R.mipmap.loginp)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .error(R.mipmap.loginp)
                        .placeholder(R.mipmap.loginp).into(mImageView);
            } else {
                // Bound to the application context, so this load is not tied to the fragment's
                // lifecycle.
                Glide.with(MyApplication.getMyApplication()).load(ipAddress + "/" + iconUrl + "/" + fApppicturename)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .error(R.mipmap.loginp).into(mImageView);
            }
            userText.setText(userName);
            userTele.setText(userPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GETs "/getUserInfo" with the access token, the language headers and the user id. Code "200"
     * caches the "data" payload, sets Consts.hasUpdateUserInfo and renders it. Code "5000" shows
     * the server's stack trace through CodeUtil, and any other code shows the code alone.
     */
    private void initUserData() {
        String baseUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "baseUrl", "");
        String userId = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "userId", "");
        String token = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");
        // Response language follows the app language setting
        String languageStr;
        // English maps to "english"; every other language setting maps to "chinese".
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            languageStr = "english";
        } else {
            languageStr = "chinese";
        }
        OkHttpUtils.get()
                .url(baseUrl + "/getUserInfo")
                .addHeader("Authorization", token)
                .addHeader("response-lang", languageStr)
                .addHeader("Response-Msg", languageStr)
                .addParams("fUserid", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                        // After a failed call the previously cached profile, if any, is still
                        // shown.
                        setUserData();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            // optString turns a numeric JSON code into text, so both 200 and "200"
                            // match.
                            if (code.equals("200")) {
                                String dataStr = jsonObject.optString("data");
                                SharedPreferencesUtils.setParam(MyApplication.getMyApplication(), "userData", dataStr);
                                // Set before rendering, so views created later skip the network
                                // call in initView.
                                Consts.hasUpdateUserInfo = true;
                                setUserData();
                            } else if (code.equals("5000")) {
                                // The "data" object may be absent on an error, so errorStr stays
                                // null and CodeUtil receives null.
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                String errorStr = null;
                                if (dataObject != null) {
                                    errorStr = dataObject.optString("stackTrace");
                                }
                                CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, errorStr);
                            } else {
                                CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, "");
                            }

                        } catch (JSONException e) {
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(), "JSONException", "");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * When another part of the app has set Consts.isChanged, the profile is fetched again and the
     * flag is cleared, so each change triggers one re-fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Consts.isChanged) {
            initUserData();
            Consts.isChanged = false;
        }
    }

    /**
     * Asks for confirmation first; only the OK button runs the logout steps.
     */
    @OnClick(R.id.logout)
    public void loginOut(View v) {
        if (FastClickUtil.isFastClick(v, 500)) {
            return;
        }
        if (getActivity() != null) {
            MessageDialog.show(getString(R.string.notifyTitle),
                    getString(R.string.confirmLogout), getString(R.string.confirm), getString(R.string.cancel))
                    .setOkButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // The token is read and passed to UploadTraceUtil with type 2 before
                            // UploadTraceUtil.logout runs, and the "isLocationInitialized"
                            // preference is cleared between them.
                            String token = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");
                            SharedPreferencesUtils.remove(getContext(), "isLocationInitialized");
                            UploadTraceUtil.getLocationStr(getActivity(), 2, token);
                            UploadTraceUtil.logout(getActivity());
                            return false;
                        }
                    });
        }

    }


    /**
     * Deletes the file at the given path if it is a regular file.
     */
    private boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // A missing path or a directory returns false without deleting anything.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Captures a photo, crops it, compresses it and uploads it as the user icon. When the
     * permission check returns false nothing happens here; a full grant reported to
     * onRequestPermissionsResult with code 23 calls this method again.
     */
    private void takePhoto() {
        boolean checkPermissionFirst = PermissionUtils.checkPermissionFirst(MyApplication.getMyApplication(), PERMISSION_CODE_CAMERA1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        if (checkPermissionFirst){
            CropConfig cropConfig = new CropConfig();
            // A square crop with a 50 px margin, crop style 1 and a transparent gap around the
            // crop.
            cropConfig.setCropRatio(1, 1);
            cropConfig.setCropRectMargin(50);
            cropConfig.setCropStyle(1);
            cropConfig.setCropGapBackgroundColor(Color.TRANSPARENT);
            if (getActivity() != null) {
                ImagePicker.takePhotoAndCrop(getActivity(), new WeChatPresenter(), cropConfig, new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        // Only the first returned item is used; an empty list does nothing.
                        if (items.size() > 0) {
                            String path = items.get(0).getPath();
                            String cropPath = items.get(0).getCropUrl();
                            File file = new File(cropPath);
                            // The compressed copy is written into the picker's file directory. The
                            // raw photo and the crop are then deleted, so only the compressed file
                            // remains for upload.
                            File newFile = new CompressHelper.Builder(getActivity())
                                    .setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory(getActivity()).getPath())
                                    .build()
                                    .compressToFile(file);
                            // Remove the original and cropped images once compressed
                            deleteFile(path);
                            deleteFile(cropPath);
                            uploadUserIcon(newFile);
                        }
                    }
                });

            }
        }

    }

    /**
     * Picks an image from the album, crops it and uploads it as the user icon.
     */
    public void choosePhoto() {
        // Same flow as takePhoto, using request code 24 for the retry. The picker shows images
        // only, with GIFs filtered out, and applies the same square crop.
        boolean checkPermissionFirst = PermissionUtils.checkPermissionFirst(MyApplication.getMyApplication(), PERMISSION_CODE_CAMERA2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        if (checkPermissionFirst){
            ImagePicker.withMulti(new WeChatPresenter())
                    .mimeTypes(MimeType.ofImage())
                    .filterMimeTypes(MimeType.GIF)
                    .setCropRatio(1, 1)
                    .cropRectMinMargin(50)
                    .cropStyle(1)
                    .cropGapBackgroundColor(Color.TRANSPARENT)
                    .crop(getActivity(), new OnImagePickCompleteListener() {
                        @Override
                        public void onImagePickComplete(ArrayList<ImageItem> items) {
                            if (items.size() > 0) {
                                String cropPath = items.get(0).getCropUrl();
                                File file = new File(cropPath);
                                File newFile = new CompressHelper.Builder(getActivity())
                                        .setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory(getActivity()).getPath())
                                        .build()
                                        .compressToFile(file);
                                // Only the cropped file is deleted; the album original is left in
                                // place.
                                deleteFile(cropPath);
                                uploadUserIcon(newFile);
                            }
                        }
                    });
        }

    }

    /**
     * Records a video of at most 10000 ms, named after the current time in milliseconds and copied
     * into DCIM; the completion listener does nothing with the items.
     */
    public void takeVideo() {
        String name = "" + System.currentTimeMillis();
        long maxDuration = 10000;
        boolean isCopyInDCIM = true;
        ImagePicker.takeVideo(getActivity(), name, maxDuration, isCopyInDCIM, new OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(ArrayList<ImageItem> items) {}
        });
    }

    /**
     * A bottom menu offers camera (index 0) or album (index 1); any other index is ignored.
     */
    @OnClick(R.id.user_icon)
    public void chooseUserPic(View v) {
        if (FastClickUtil.isFastClick(v, 500)) {
            return;
        }
        if (getActivity() != null) {
            BottomMenu.show(
                    new String[]{getString(R.string.photograph), getString(R.string.select_from_album)})
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                        @Override
                        public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                            if (index == 0) {
                                takePhoto();
                            } else if (index == 1) {
                                choosePhoto();
                            }
                            return false;
                        }
                    });

        }
    }

    /**
     * POSTs the image as multipart field "file", always named "userPic.png", with the user id and
     * token. On code "200" the profile is fetched again, so the new picture appears through
     * setUserData. Code "5000" shows the stack trace; any other code shows the server's "msg", or
     * the code tip when msg is empty.
     */
    private void uploadUserIcon(File file) {
        String baseUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "baseUrl", "");
        String userId = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "userId", "");
        String token = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");
        OkHttpUtils.post().url(baseUrl + "/updateUserInfo")
                .addHeader("Authorization", token)
                .addFile("file", "userPic.png", file)
                .addParams("fUserid", userId)
                .build()
                .execute(new DialogStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            if (code.equals("200")) {
                                initUserData();
                            } else if (code.equals("5000")) {
                                // If "data" is missing, optJSONObject returns null and the
                                // resulting NullPointerException is caught below, so nothing is
                                // shown.
                                String errorStr = jsonObject.optJSONObject("data").optString("stackTrace");
                                CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, errorStr);
                            } else {
                                // getString throws when "msg" is absent, which reaches the
                                // JSONException branch and shows its tip.
                                String msg = jsonObject.getString("msg");
                                if (msg != null && !msg.isEmpty()) {
                                    Toast.makeText(MyApplication.getMyApplication(), msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, "");
                                }
                            }
                        } catch (JSONException e) {
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(), "JSONException", "");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; unbinder is set in onCreateView, which always runs before
        // this.
        unbinder.unbind();
    }

    /**
     * The list is cast to Serializable, so the caller must pass a serializable List such as
     * ArrayList; other implementations fail the cast.
     */
    public static MineFragment newInstance(List<MenuItem> list, String mineIcon) {
        Bundle args = new Bundle();
        args.putSerializable("mineMenus", (Serializable) list);
        args.putString("mineIcon", mineIcon);
        MineFragment mineFragment = new MineFragment();
        mineFragment.setArguments(args);
        return mineFragment;
    }

    /**
     * Builds the share sheet. The two chat-app entries appear only when their packages are
     * installed, while "copy link" is always present. The int given to addItem is the tag read
     * back in the click handler.
     */
    private void showSimpleBottomSheetGrid() {
        final GoToLocalAppUtil appUtil = new GoToLocalAppUtil(getActivity());
        QMUIBottomSheet.BottomGridSheetBuilder builder = new QMUIBottomSheet.BottomGridSheetBuilder(getActivity());
        if (appUtil.checkMapAppsIsExist("com.tencent.mm")) {
            builder.addItem(R.mipmap.icon_more_operation_share_friend, getResources().getString(R.string.ShareWechatFriends), 0, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE);
        }
        if (appUtil.checkMapAppsIsExist("com.tencent.mobileqq")) {
            builder.addItem(R.mipmap.mobile_qq, getResources().getString(R.string.ShareQQFriends), 1, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE);
        }
        builder.addItem(R.mipmap.icon_clone, getResources().getString(R.string.Copylinks), 2, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE);
        builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView) {
                if (FastClickUtil.isFastClick(itemView, 500)) {
                    return;
                }
                dialog.dismiss();
                // The tag is the 0, 1 or 2 set in addItem above.
                int tag = (Integer) itemView.getTag();
                String appUrl;
                // The link depends on the build's project and customization types. For example,
                // projectType 4 with customizedType 2 shares a direct package download, while any
                // projectType other than 1, 3 or 4 falls to the last branch.
                if (Consts.projectType == 1) {
                    appUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.energy.application3000web";
                } else if (Consts.projectType == 4) {
                    if (Consts.customizedType == 1) {
                        appUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.tianqi.poweroperation";
                    } else if (Consts.customizedType == 2) {
                        appUrl = "http://203.0.113.10/fileVersion/appPackage/HomeEMS.apk";
                    } else {
                        appUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.norralin.applicationforpvweb";
                    }
                } else if (Consts.projectType == 3) {
                    appUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.norralin.photovoltaics";
                } else {
                    appUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.norralin.acrelapplication";
                }
                if (getActivity() != null) {
                    switch (tag) {
                        case 0: // WeChat friends
                            shareWechatFriend(getActivity(), appUrl);
                            break;
                        case 1: // QQ friends
                            shareQQ(getActivity(), appUrl);
                            break;
                        case 2: // copy link
                            // Copies the link as a raw URI. The success toast is shown even when
                            // the clipboard service is null and nothing was copied.
                            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newRawUri("Label", Uri.parse(appUrl));
                            if (cm != null) {
                                cm.setPrimaryClip(mClipData);
                            }
                            Toast.makeText(getActivity(), R.string.copy_success, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        })
                .build()
                .show();
    }

    /**
     * Sends plain text with a subject straight to a fixed activity in the named package; the sheet
     * only offers this when that package is installed.
     */
    private void shareQQ(Context mContext, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity"));
        mContext.startActivity(intent);
    }

    /**
     * Targets a fixed share activity in the named package with the link as text and sets no MIME
     * type; "Kdescription" carries the same text, or "" when the content is empty.
     */
    private void shareWechatFriend(Context context, String content) {
        Intent intent = new Intent();
        ComponentName cop = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(cop);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        String description = "";
        if (!TextUtils.isEmpty(content)){
            description = content;
        }
        intent.putExtra("Kdescription", description);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Shared handler for the tagged menu items. Only those items register this listener, so the
     * tag cast always finds an Integer.
     */
    @Override
    public void onClick(View v) {
        if (FastClickUtil.isFastClick(v, 500)) {
            return;
        }
        if (v instanceof QMUICommonListItemView) {
            // Dispatch by the tag set on each menu item in initView
            int tag = (int) v.getTag();
            switch (tag) {
                case 2: {
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                    break;
                }
                // After confirmation, clears every cache through DataCleanUtil and recomputes the
                // shown size; cacheItem is non-null here because only that item has tag 3.
                case 3: {
                    if (getActivity() != null) {
                        MessageDialog.show(getString(R.string.notifyTitle),
                                getString(R.string.cachetip), getString(R.string.confirm), getString(R.string.cancel))
                                .setOkButton(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        if (getActivity() != null) {
                                            try {
                                                DataCleanUtil.clearAllCache(getActivity());
                                                cacheItem.setDetailText(DataCleanUtil.getTotalCacheSize(getActivity()));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        return false;
                                    }
                                });
                    }
                    break;
                }
                case 5:
                    showSimpleBottomSheetGrid();
                    break;
                case 6:
                    Intent intent = new Intent(getActivity(), SetLanguageActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reruns the pending action only when every requested permission was granted. For example,
     * results [granted, denied, granted] show the settings dialog instead. An empty result array,
     * as when the request is cancelled, leaves the flag true and reruns the action. A denial on
     * any request code shows the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermissions = true;
        for (int i=0;i< permissions.length;i++){
            // One denial is enough to show the settings dialog.
            if (grantResults[i]==PackageManager.PERMISSION_DENIED){
                isPermissions = false;
            }
        }
        if (isPermissions){
            Log.d("onRequestPermission", "onRequestPermissionsResult: \u5141\u8bb8\u6240\u6709\u6743\u9650");
            if (requestCode == PERMISSION_CODE_CAMERA1){
                takePhoto();
            }else if (requestCode == PERMISSION_CODE_CAMERA2){
                choosePhoto();
            }
        }else {
            // Any single denial leads here, whatever the request code.
            showMissingPermissionDialog();
        }
    }
    /**
     * The dialog cannot be dismissed by back or outside taps; Cancel only closes it, and the other
     * button opens the app's settings page.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Opens the app's system settings page
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                startAppSettings();
            }
        });
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * The "package:" URI with this app's own package name opens the system details page for this
     * app, where permissions can be granted.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + MyApplication.getMyApplication().getPackageName()));
        startActivity(intent);
    }
}
