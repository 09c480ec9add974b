/*
 * Value object for a single notice's detail. The notice's text fields sit in the nested InfoBean,
 * while the image addresses are kept beside it on the outer object rather than inside info. Both
 * info and image stay null until their setters run, so a reader must check info before calling its
 * getters.
 */
package com.nortatra.familytree.vo.response;

import java.util.List;

public class UnionNoticeDetailBean {

    private InfoBean info;
    private List<String> image;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    /**
     * Static nested, so it can be created without an outer instance; unlike UnionNoticeBean it has
     * no uid field.
     */
    public static class InfoBean {
        private String id;
        private String union_id;
        private String title;
        private String content;
        private String avatar;
        /**
         * Creation time is kept as text and is not parsed here.
         */
        private String create_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUnion_id() {
            return union_id;
        }

        public void setUnion_id(String union_id) {
            this.union_id = union_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
