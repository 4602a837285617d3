package com.welrovik.ultralabtools.models;

/**
 * A filter of a pack: its preview and filter file on the store server, and where they are kept once downloaded.
 */
public class StoreDetailModel {
    private String title;
    private String preview;
    private String filter;
    private boolean vsco;
    private String productId;
    private String packTitle;
    private String previewPath;
    private String filterPath;

    public String getTitle() {
        return title;
    }

    public String getPreview() {
        return preview;
    }

    public String getFilter() {
        return filter;
    }

    public boolean isVsco() {
        return vsco;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Overwritten with the requested pack id after the store JSON is parsed.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPackTitle() {
        return packTitle;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    /**
     * Left as is when the preview download fails.
     */
    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    @Override
    public String toString() {
        // productId/title is the key under which a reinstalled filter replaces the installed one.
        return productId + "/" + title;
    }
}
