package com.galberia.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.CheckInPreferences;
import com.galberia.config.ApiConfig;

public class GalberiaContentProvider extends ContentProvider {

    private GalberiaApplication application;

    private AdminUrlHelper adminUrlHelper = null;


    @Override
    public boolean onCreate() {
        application = ((GalberiaApplication) getContext().getApplicationContext());
        adminUrlHelper = new AdminUrlHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(AdminUrlHelper.columns);
        if (!isAuthorized(selection)) {
            throw new UnsupportedOperationException("Not Authorized");
        }

        if (Uri.parse(adminUrlHelper.getAdminUrl()).equals(uri)) {
            addAdminUrlRow(cursor);
        } else {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if (!isAuthorized(selection)) {
            throw new UnsupportedOperationException("Not Authorized");
        }

        if (Uri.parse(adminUrlHelper.getAdminUrl()).equals(uri)) {
            setAdminUrlFromValues(values);
        } else {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    private void addAdminUrlRow(MatrixCursor cursor) {
        String adminUrl = encodeBase64(readAdminUrl());
        cursor.addRow(new Object[]{0, adminUrl});
    }

    private void setAdminUrlFromValues(ContentValues values) {
        saveAdminUrl(decodeBase64(values.getAsString("CONTENT_SERVER")));
        application.logout(null);
    }

    private String readAdminUrl() {
        String url = "";
        try {
            url = CheckInPreferences.getInstance().getString("GALBERIA_ADMIN_URL");
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            ApiConfig.initialize(getContext());
            url = CheckInPreferences.getInstance().getString("GALBERIA_ADMIN_URL");
        }

        return url == null ? "" : url;
    }

    private void saveAdminUrl(String url) {
        try {
            CheckInPreferences.getInstance().saveString(url, "GALBERIA_ADMIN_URL");
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }


    // The selection argument carries the Base64-encoded app hash key
    private boolean isAuthorized(String authString) {
        try {
            String key = decodeBase64(authString);
            String productionKey = getContext().getString(R.string.Backdoor_App_HashKey_Production);
            String debugKey = getContext().getString(R.string.Backdoor_App_HashKey_Debug);
            if (key.equals(productionKey)) {
              return true;
            } else if (key.equals(debugKey)) {
              return true;
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private String encodeBase64(String text) {
        byte[] data = text.getBytes();
        // encode to base64
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    private String decodeBase64(String code) {
        // Decode the encoded data with Base64
        byte[] decodedBytes = Base64.decode(code, Base64.DEFAULT);
        String decodedText = new String(decodedBytes);

        return decodedText;
    }
}
