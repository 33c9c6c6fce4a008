/*
 * Holds the state of one wallpaper animation pack: where its background image and foreground
 * frames are found as assets, a format for the foreground frame file names, database and pack ids,
 * a remote animation URL with local animation and background paths, status flags, dates and a
 * frame count. Each setter stores its argument as given, and no method checks one field against
 * another. Callers must keep the local-storage flag in step with the local paths themselves.
 * equals and hashCode are not overridden, so two packs are equal only when they are the same
 * object.
 */
package com.google.android.apps.live_case.artists.artist3.model;

import java.util.Date;

public class Artist3WallpaperAnimationPack {

    private String mWallpaperBackgroundImagePath = null;
    /**
     * Stored as a plain string; no method in this class applies the format or combines it with the
     * frame count.
     */
    private String mWallpaperForegroundAssetFilenameFormat = null;
    private String mWallpaperForegroundAssetPath = null;

    /**
     * Stays -1 until setId stores another value.
     */
    private long mId = -1;

    private String mPackId = null;

    private String mRemoteAnimationUrl = null;

    private String mLocalAnimationPath = null;
    private String mLocalBackgroundPath = null;

    /**
     * All five flags start false. Each setter changes only its own flag, so nothing stops a pack
     * from being marked as downloading and in local storage at once.
     */
    private boolean mIsInLocalStorage = false;
    private boolean mEnabled = false;
    private boolean mActive = false;
    private boolean isDefault = false;
    private boolean mIsDownloadingToLocalStorage = false;

    /**
     * All three dates start null and change only through their setters.
     */
    private Date mDateDisplayed = null;
    private Date mDateCreated = null;
    private Date mDateLastUsed = null;
    /**
     * Stays 0 after either constructor until setFrameCount is called.
     */
    private int mFrameCount;

    /**
     * Leaves the three asset fields null until their setters are called.
     */
    public Artist3WallpaperAnimationPack() {
        super();
    }

    /**
     * Stores the three asset values exactly as given, with no null or format check. Every other
     * field keeps its default, such as -1 for the id and false for the flags.
     */
    public Artist3WallpaperAnimationPack(String wallpaperBackgroundImagePath, String wallpaperForegroundAssetFilenameFormat, String wallpaperForegroundAssetPath) {
        super();
        mWallpaperBackgroundImagePath = wallpaperBackgroundImagePath;
        mWallpaperForegroundAssetFilenameFormat = wallpaperForegroundAssetFilenameFormat;
        mWallpaperForegroundAssetPath = wallpaperForegroundAssetPath;

    }

    public String getWallpaperBackgroundImagePath() {
        return mWallpaperBackgroundImagePath;
    }

    public void setWallpaperBackgroundImagePath(String wallpaperBackgroundImagePath) {
        this.mWallpaperBackgroundImagePath = wallpaperBackgroundImagePath;
    }

    public String getWallpaperForegroundAssetFilenameFormat() {
        return mWallpaperForegroundAssetFilenameFormat;
    }

    public void setWallpaperForegroundAssetFilenameFormat(String wallpaperForegroundAssetFilenameFormat) {
        this.mWallpaperForegroundAssetFilenameFormat = wallpaperForegroundAssetFilenameFormat;
    }

    public String getWallpaperForegroundAssetPath() {
        return mWallpaperForegroundAssetPath;
    }

    public void setWallpaperForegroundAssetPath(String wallpaperForegroundAssetPath) {
        this.mWallpaperForegroundAssetPath = wallpaperForegroundAssetPath;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getPackId() {
        return mPackId;
    }

    public void setPackId(String packageId) {
        mPackId = packageId;
    }

    public String getRemoteAnimationUrl() {
        return mRemoteAnimationUrl;
    }

    public void setRemoteAnimationUrl(String remotePackUrl) {
        mRemoteAnimationUrl = remotePackUrl;
    }

    public String getLocalAnimationPath() {
        return mLocalAnimationPath;
    }

    public void setLocalAnimationPath(String localAnimationPath) {
        mLocalAnimationPath = localAnimationPath;
    }

    public String getLocalBackgroundPath() {
        return mLocalBackgroundPath;
    }

    public void setLocalBackgroundPath(String localBackgroundPath) {
        mLocalBackgroundPath = localBackgroundPath;
    }

    public boolean isInLocalStorage() {
        return mIsInLocalStorage;
    }

    public void setInLocalStorage(boolean isInLocalStorage) {
        this.mIsInLocalStorage = isInLocalStorage;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public Date getDateDisplayed() {
        return mDateDisplayed;
    }

    public void setDateDisplayed(Date dateDisplayed) {
        this.mDateDisplayed = dateDisplayed;
    }

    public Date getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.mDateCreated = dateCreated;
    }

    public Date getDateLastUsed() {
        return mDateLastUsed;
    }

    public void setDateLastUsed(Date dateLastUsed) {
        this.mDateLastUsed = dateLastUsed;
    }

    public int getFrameCount() {
        return mFrameCount;
    }

    public void setFrameCount(int frameCount) {
        mFrameCount = frameCount;
    }

    /**
     * Reads the field named isDefault, which has no m prefix, unlike the other fields in this
     * class.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isDownloadingToLocalStorage() {
        return mIsDownloadingToLocalStorage;
    }

    /**
     * Only records the flag. It neither starts nor stops any download and does not change the
     * local-storage flag.
     */
    public void setDownloadingToLocalStorage(boolean downloading) {
        mIsDownloadingToLocalStorage = downloading;
    }
}
