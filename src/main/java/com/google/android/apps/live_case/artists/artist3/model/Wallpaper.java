package com.google.android.apps.live_case.artists.artist3.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wallpaper {

    /**
     * This is the only numeric field. A JSON value here that is not an integer within Integer
     * range makes Gson fail the whole parse rather than just this field.
     */
    @SerializedName("date")
    @Expose
    private Integer date;
    @SerializedName("campaignId")
    @Expose
    private String campaignId;
    @SerializedName("framename")
    @Expose
    private String framename;
    /**
     * Kept as raw strings. Nothing in this class parses or checks dateCreated or dateUpdated.
     */
    @SerializedName("dateCreated")
    @Expose
    private String dateCreated;
    /**
     * framecount and fetchinterval are strings here, so a caller needing a number must parse them
     * and handle a null or non-numeric value.
     */
    @SerializedName("framecount")
    @Expose
    private String framecount;
    @SerializedName("resourcename")
    @Expose
    private String resourcename;
    @SerializedName("dateUpdated")
    @Expose
    private String dateUpdated;
    @SerializedName("fetchinterval")
    @Expose
    private String fetchinterval;
    @SerializedName("packagefile")
    @Expose
    private String packagefile;
    /**
     * This id is a String, unlike the long ids in the other model classes.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("url")
    @Expose
    private String url;

    /**
     * 
     * @return
     *     The date
     */
    public Integer getDate() {
        return date;
    }

    /**
     * 
     * @param date
     *     The date
     */
    public void setDate(Integer date) {
        this.date = date;
    }

    /**
     * 
     * @return
     *     The campaignId
     */
    public String getCampaignId() {
        return campaignId;
    }

    /**
     * 
     * @param campaignId
     *     The campaignId
     */
    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * 
     * @return
     *     The framename
     */
    public String getFramename() {
        return framename;
    }

    /**
     * 
     * @param framename
     *     The framename
     */
    public void setFramename(String framename) {
        this.framename = framename;
    }

    /**
     * 
     * @return
     *     The dateCreated
     */
    public String getDateCreated() {
        return dateCreated;
    }

    /**
     * 
     * @param dateCreated
     *     The dateCreated
     */
    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * 
     * @return
     *     The framecount
     */
    public String getFramecount() {
        return framecount;
    }

    /**
     * 
     * @param framecount
     *     The framecount
     */
    public void setFramecount(String framecount) {
        this.framecount = framecount;
    }

    /**
     * 
     * @return
     *     The resourcename
     */
    public String getResourcename() {
        return resourcename;
    }

    /**
     * 
     * @param resourcename
     *     The resourcename
     */
    public void setResourcename(String resourcename) {
        this.resourcename = resourcename;
    }

    /**
     * 
     * @return
     *     The dateUpdated
     */
    public String getDateUpdated() {
        return dateUpdated;
    }

    /**
     * 
     * @param dateUpdated
     *     The dateUpdated
     */
    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    /**
     * 
     * @return
     *     The fetchinterval
     */
    public String getFetchinterval() {
        return fetchinterval;
    }

    /**
     * 
     * @param fetchinterval
     *     The fetchinterval
     */
    public void setFetchinterval(String fetchinterval) {
        this.fetchinterval = fetchinterval;
    }

    /**
     * 
     * @return
     *     The packagefile
     */
    public String getPackagefile() {
        return packagefile;
    }

    /**
     * 
     * @param packagefile
     *     The packagefile
     */
    public void setPackagefile(String packagefile) {
        this.packagefile = packagefile;
    }

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 
     * @param url
     *     The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
