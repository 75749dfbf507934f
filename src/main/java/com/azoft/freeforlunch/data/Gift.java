/*
 * Holds one catalogue gift; the id is fixed at construction, while the image URL and product id
 * stay null until their setters are called.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

/**
 * A gift of the catalogue: its id, image and the store's product id.
 */
public class Gift implements Serializable {

    private static final long serialVersionUID = 4060858598710508082L;

    private long mId;
    private String mImageUrl;
    private String mProductId;

    /**
     * The only constructor takes the id alone, so a Gift never exists without one.
     */
    public Gift(final long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(final String productId) {
        mProductId = productId;
    }
}
