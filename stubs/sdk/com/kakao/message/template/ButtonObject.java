// Stand-in for the Kakao link SDK's message button (no registry serves the SDK): a title and the
// link it opens.
package com.kakao.message.template;

public class ButtonObject {

    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public LinkObject getLink() {
        return link;
    }
}
