/*
 * Plain holder for a category's id, display name and image file name; CategoryAdapter shows the
 * name and builds the image address from the file name.
 */
package com.norvemex.banglaradioapp.models;

public class Category {

    /**
     * Defaults to 0 until set.
     */
    private int categoryId;
    private String categoryName;
    private String categoryImage;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }
}
