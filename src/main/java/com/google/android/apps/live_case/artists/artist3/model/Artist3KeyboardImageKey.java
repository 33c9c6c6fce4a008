/*
 * Holds the data for one image key: a database row id, a key id, remote and local addresses for
 * the key image and its full-size image, a page title, local and downloading flags, and download
 * and last-used dates. Each field is read and written only through its own getter and setter, and
 * nothing checks one field against another. Only equals and hashCode do any work, and both look
 * only at the two remote URLs and the local flags.
 */
package com.google.android.apps.live_case.artists.artist3.model;

import java.util.Date;
import java.util.Locale;

/**
 * Class to contain the data for an image key.
 *
 */

public class Artist3KeyboardImageKey {


    /**
     * Stays -1 until setDbId stores another value.
     */
    private long dbId = -1;
    private String keyId = null;

    private String mRemoteKeyURL = null;
    private String mRemoteFullsizeURL = null;

    private String mLocalKeyUri = null;
    private String mLocalFullSizeUri = null;

    private String mPageTitle = null;

    private boolean mIsLocal = false;
    private boolean mIsDownloading = false;

    private Date mDateDownloaded = null;
    private Date mDateLastUsed = null;

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getRemoteKeyURL() {
        return mRemoteKeyURL;
    }

    public void setRemoteKeyURL(String url) {
        mRemoteKeyURL = url;
    }

    public String getRemoteFullsizeURL() {
        return mRemoteFullsizeURL;
    }

    public void setRemoteFullsizeURL(String url) {
        mRemoteFullsizeURL = url;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setLocal(boolean local) {
        mIsLocal = local;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public void setDownloading(boolean downloading) {
        mIsDownloading = downloading;
    }

    public String getLocalKeyUri() {
        return mLocalKeyUri;
    }

    public void setLocalKeyUri(String localKeyUri) {
        mLocalKeyUri = localKeyUri;
    }

    public String getLocalFullSizeUri() {
        return mLocalFullSizeUri;
    }

    public void setLocalFullSizeUri(String fullSizeUri) {
        mLocalFullSizeUri = fullSizeUri;
    }

    public Date getDateDownloaded() {
        return mDateDownloaded;
    }

    public void setDateDownloaded(Date dateDownloaded) {
        mDateDownloaded = dateDownloaded;
    }

    public Date getDateLastUsed() {
        return mDateLastUsed;
    }

    public void setDateLastUsed(Date dateLastUsed) {
        mDateLastUsed = dateLastUsed;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    public void setPageTitle(String pageTitle) {
        mPageTitle = pageTitle;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both URLs match (ignoring case) and both keys are local.
        if (!(o instanceof Artist3KeyboardImageKey)) {
            return false;
        }

        // keyId, dbId, the local URIs, the title and the dates play no part here, so two keys with
        // different ids but the same remote URLs can compare equal.
        if (!((Artist3KeyboardImageKey)o).getRemoteKeyURL().equalsIgnoreCase(this.mRemoteKeyURL)) {
            return false;
        }

        if (!((Artist3KeyboardImageKey)o).getRemoteFullsizeURL().equalsIgnoreCase(this.mRemoteFullsizeURL)) {
            return false;
        }

        // This check runs before the other key's flag is read, so a key whose local flag is false
        // returns false here even when compared with itself.
        if (!this.mIsLocal) {
            return false;
        }

        if (!((Artist3KeyboardImageKey)o).isLocal()) {
            return false;
        }

        return true;

    }

    @Override
    public int hashCode() {
        // Equal keys have the same URLs but for case.
        return (mRemoteKeyURL + " " + mRemoteFullsizeURL).toLowerCase(Locale.ROOT).hashCode();
    }
}
