// Stand-in for the Kakao link SDK's feed message (no registry serves the SDK): content and buttons
// of a shared message.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder gathers the content and the buttons in the order they are added; build() hands the
 * template the builder's own button list.
 */
public class FeedTemplate {

    private final ContentObject content;
    private final List<ButtonObject> buttons;

    FeedTemplate(Builder builder) {
        this.content = builder.content;
        this.buttons = builder.buttons;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    public ContentObject getContent() {
        return content;
    }

    public List<ButtonObject> getButtons() {
        return buttons;
    }

    public static class Builder {
        private final ContentObject content;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject content) {
            this.content = content;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
