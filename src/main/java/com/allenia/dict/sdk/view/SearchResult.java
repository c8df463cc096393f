package com.allenia.dict.sdk.view;

import java.util.List;

import com.allenia.dict.sdk.tool.StringUtil;

public class SearchResult {

    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_APP = 2;
    public static final int TYPE_NET = 3;
    private String uwid = null;
    private String key = null;
    private String phonetic = null;
    private int state = -1;
    private String title = null;
    private List items = null;
    private List recommendItems = null;
    private String subtitle = null;
    private boolean soundEnabled = false;
    private boolean scbEnabled = false;
    private boolean recommend = false;
    private boolean loaded = false;
    private String sourceName = null;
    private String packageName = null;
    private String ciku = null;
    private String sound = null;
    private int page = 1;

    /**
     * 搜索结果是否正确
     */
    public boolean isValid() {
        if (StringUtil.isEmpty(this.key) || StringUtil.isEmpty(this.packageName)) {
            return false;
        }
        if (this.recommend) {
            return true;
        }
        if (StringUtil.isEmpty(this.uwid) || StringUtil.isEmpty(this.recommendItems) && StringUtil.isEmpty(this.subtitle)) {
            return false;
        }
        return true;
    }

    public String getUwid() {
        return uwid;
    }

    public void setUwid(String uwid) {
        this.uwid = uwid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isScbEnabled() {
        return scbEnabled;
    }

    public void setScbEnabled(boolean scbEnabled) {
        this.scbEnabled = scbEnabled;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List getRecommendItems() {
        return recommendItems;
    }

    public void setRecommendItems(List recommendItems) {
        this.recommendItems = recommendItems;
    }

    public String getCiku() {
        return ciku;
    }

    public void setCiku(String ciku) {
        this.ciku = ciku;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
