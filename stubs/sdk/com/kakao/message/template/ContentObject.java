// Stand-in for the Kakao link SDK's message content (no registry serves the SDK): title, image URL,
// description and link of a shared message.
package com.kakao.message.template;

public class ContentObject {

    private final String title;
    private final String imageUrl;
    private final String description;

    ContentObject(Builder builder) {
        this.title = builder.title;
        this.imageUrl = builder.imageUrl;
        this.description = builder.description;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {
        private final String title;
        private final String imageUrl;
        private String description;

        Builder(String title, String imageUrl) {
            this.title = title;
            this.imageUrl = imageUrl;
        }

        /** Spelled as the app calls it. */
        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
