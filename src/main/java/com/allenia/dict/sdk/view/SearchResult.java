/*
 * Holds one dictionary lookup result, filled by callers through setters. It carries the word key
 * and uwid, phonetic and sound data, a definition list or definition image, three scb flags,
 * source and package names, and a type of local, app or net. isValid decides whether the result
 * can be used: key and packageName are always required, recommendation entries need nothing more,
 * and ordinary entries also need a uwid plus definitions or a defineImage.
 */
package com.allenia.dict.sdk.view;

import java.util.List;

import com.allenia.dict.sdk.tool.StringUtil;

public class SearchResult {

    /**
     * Type codes run from 1 to 3, and a new result starts as TYPE_LOCAL.
     */
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_APP = 2;
    public static final int TYPE_NET = 3;
    private String uwid = null;
    private String key = null;
    private String soundCode = null;
    /**
     * soundCodeFlag starts at -1, while every other reference field starts null and every boolean
     * starts false.
     */
    private int soundCodeFlag = -1;
    private String phonetic = null;
    /**
     * items and definitions are raw Lists, so their element types are not fixed by this class.
     */
    private List items = null;
    private List definitions = null;
    private String defineImage = null;
    private boolean scbAdded = false;
    private boolean scbEnabled = false;
    private boolean recommend = false;
    private boolean scbHidden = false;
    private String sourceName = null;
    private String packageName = null;
    private String ciku = null;
    private String relatedKey = null;
    private int type = TYPE_LOCAL;

    /**
     * 搜索结果是否正确
     */
    public boolean isValid() {
        // A result missing either its key or its packageName is invalid, even when it is a
        // recommendation.
        if (StringUtil.isEmpty(this.key) || StringUtil.isEmpty(this.packageName)) {
            return false;
        }
        // Recommendation entries pass with only key and packageName set, skipping the uwid and
        // content checks.
        if (this.recommend) {
            return true;
        }
        // && binds tighter than ||, so this reads: uwid empty, or both definitions and defineImage
        // empty. For example, uwid "a1" with empty definitions and a set defineImage is valid,
        // while an empty uwid fails whatever the content holds.
        if (StringUtil.isEmpty(this.uwid) || StringUtil.isEmpty(this.definitions) && StringUtil.isEmpty(this.defineImage)) {
            return false;
        }
        return true;
    }

    /**
     * uwid, together with key, packageName and ciku, is what the look-detail threads send to the
     * provider.
     */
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

    public String getSoundCode() {
        return soundCode;
    }

    public void setSoundCode(String soundCode) {
        this.soundCode = soundCode;
    }

    public boolean isScbAdded() {
        return scbAdded;
    }

    public void setScbAdded(boolean scbAdded) {
        this.scbAdded = scbAdded;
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

    /**
     * The getter returns the same List reference the setter stored, so later changes made through
     * either reference show in both.
     */
    public List getDefinitions() {
        return definitions;
    }

    public void setDefinitions(List definitions) {
        this.definitions = definitions;
    }

    public String getCiku() {
        return ciku;
    }

    public void setCiku(String ciku) {
        this.ciku = ciku;
    }

    /**
     * items is not checked by isValid; only definitions and defineImage count as content.
     */
    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public boolean isScbHidden() {
        return scbHidden;
    }

    public void setScbHidden(boolean scbHidden) {
        this.scbHidden = scbHidden;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public String getDefineImage() {
        return defineImage;
    }

    public void setDefineImage(String defineImage) {
        this.defineImage = defineImage;
    }

    /**
     * relatedKey is stored and returned without any check.
     */
    public String getRelatedKey() {
        return relatedKey;
    }

    public void setRelatedKey(String relatedKey) {
        this.relatedKey = relatedKey;
    }

    public int getSoundCodeFlag() {
        return soundCodeFlag;
    }

    public void setSoundCodeFlag(int soundCodeFlag) {
        this.soundCodeFlag = soundCodeFlag;
    }

    public int getType() {
        return type;
    }

    /**
     * setType accepts any int; nothing limits it to the three TYPE constants.
     */
    public void setType(int type) {
        this.type = type;
    }
}
