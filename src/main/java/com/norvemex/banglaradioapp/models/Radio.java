/*
 * Mutable station record that the adapters read for display and AudioService reads for its stream
 * address; every field except id is filled by the constructors, while id has only its setter.
 */
package com.norvemex.banglaradioapp.models;

/**
 * One station as the API and FavoriteDatabase give it. id is the favourites row id; radioId is the
 * station's id on the server.
 */
public class Radio {

    /**
     * Stays 0 unless setId is called.
     */
    private int id;
    private String radioId;
    private String radioName;
    private String categoryName;
    private String radioUrl;
    /**
     * A file name, not a full address; the adapters prefix it with the upload folder.
     */
    private String radioImage;

    public Radio() {
    }

    /**
     * Only radioId is set; every other field stays null.
     */
    public Radio(String radioId) {
        this.radioId = radioId;
    }

    /**
     * id is left at 0 here, so a station built from server data has no favourites row id until
     * setId is called.
     */
    public Radio(String radioId, String radioName, String categoryName, String radioUrl, String radioImage) {
        this.radioId = radioId;
        this.radioName = radioName;
        this.categoryName = categoryName;
        this.radioUrl = radioUrl;
        this.radioImage = radioImage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }

    public String getRadioImage() {
        return radioImage;
    }

    public void setRadioImage(String radioImage) {
        this.radioImage = radioImage;
    }
}
