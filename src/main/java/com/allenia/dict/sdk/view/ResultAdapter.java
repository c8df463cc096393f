/*
 * Feeds the popup's result list: one row per SearchResult, plus an optional recommend row at the
 * end. setItems always drops the recommend row, so setRecommend has to come after it. getView
 * fills a new row on every call and shows only the parts a result has. Clicks go either to
 * buttonListener, which finds the result through the searchItem stored on the clicked view, or to
 * relatedListener, which reads the word from the view's tag.
 */
package com.allenia.dict.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.dict.sdk.tool.BitmapDecoder;
import com.allenia.dict.sdk.tool.ResourceUtil;
import com.allenia.dict.sdk.tool.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查词结果列表的适配器：每个单词一行，第一行带相关词，末尾可加一行推荐词典
 */
class ResultAdapter extends BaseAdapter {

	private Context context = null;
	// 发音、生词本、释义和推荐词典的点击监听器
	private OnClickListener buttonListener = null;
	// 相关词的点击监听器
	private OnClickListener relatedListener = null;
	/**
	 * A raw list whose elements getView casts to SearchResult; it is never null after setItems.
	 */
	private List items = new ArrayList();
	/**
	 * Null when there are no related words, which leaves the first row's flow layout as inflated.
	 */
	private String[] relatedWords = null;
	/**
	 * Compared with each headword so that a headword equal to the query is not shown again.
	 */
	private String currentKey = null;
	private String recommendLabel = null;
	private String recommendDefine = null;
	private boolean showRecommend = false;

	ResultAdapter(Context context, OnClickListener buttonListener, OnClickListener relatedListener) {
		this.context = context;
		this.buttonListener = buttonListener;
		this.relatedListener = relatedListener;
	}

	/**
	 * 相关词以换行分隔
	 */
	void setRelatedWords(String words) {
		// For example, run, a newline, then ran gives two words; a null or empty string gives
		// null.
		relatedWords = StringUtil.isEmpty(words) ? null : words.split("\n");
	}

	void setCurrentKey(String key) {
		currentKey = key;
	}

	/**
	 * 新的结果替换旧的结果，同时去掉旧的推荐词典行
	 */
	void setItems(List list) {
		// A null list becomes an empty one, so getCount returns 0 or 1 instead of failing.
		items = list == null ? new ArrayList() : list;
		showRecommend = false;
		notifyDataSetChanged();
	}

	void setRecommend(String label, String define, boolean show) {
		recommendLabel = label;
		recommendDefine = define;
		showRecommend = show;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 3 results with the recommend row shown give 4 rows, and the extra row sits
		// at position 3.
		return items.size() + (showRecommend ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Positions past the results map to null, which getView treats as the recommend row.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call. Every view therefore
		// starts with its layout's visibility, and related words are never added twice.
		int layoutId = ResourceUtil.getResourceId(context, "layout", "allenia_pop_result_item");
		View row = View.inflate(context, layoutId, null);
		TextView label = (TextView) row.findViewWithTag("allenia_pop_result_item_label");
		TextView key = (TextView) row.findViewWithTag("allenia_pop_result_item_key");
		TextView pron = (TextView) row.findViewWithTag("allenia_pop_result_item_pron");
		AlleniaImageView sound = (AlleniaImageView) row.findViewWithTag("allenia_pop_result_item_sound");
		AlleniaImageView scb = (AlleniaImageView) row.findViewWithTag("allenia_pop_result_item_scb");
		AlleniaTextView def = (AlleniaTextView) row.findViewWithTag("allenia_pop_result_item_def");
		AlleniaRelativeLayout imageDefView = (AlleniaRelativeLayout) row.findViewWithTag("allenia_pop_result_item_image_def_view");
		ImageView imageDef = (ImageView) row.findViewWithTag("allenia_pop_result_item_image_def");
		TextView recommend = (TextView) row.findViewWithTag("allenia_pop_result_item_recommend");
		AlleniaFlowLayout related = (AlleniaFlowLayout) row.findViewWithTag("allenia_pop_result_item_related");

		// 推荐词典行
		SearchResult item = (SearchResult) getItem(position);
		// The recommend row fills in only its text and its click; the other views stay as
		// inflated.
		if (item == null) {
			recommend.setText("推荐词典：" + recommendLabel + "\n释义：" + recommendDefine);
			recommend.setOnClickListener(buttonListener);
			return row;
		}

		// 相关词显示在第一行
		if (position == 0 && relatedWords != null) {
			for (String word : relatedWords) {
				TextView tv = new TextView(context);
				tv.setText(word);
				tv.setTag(word);
				tv.setOnClickListener(relatedListener);
				related.addView(tv);
			}
			related.setVisibility(View.VISIBLE);
		}

		if (!StringUtil.isEmpty(item.getSourceName())) {
			label.setText(item.getSourceName() + " :");
			label.setVisibility(View.VISIBLE);
		}
		// 与查询词相同的词头不再显示
		if (item.getKey() != null && !item.getKey().equals(currentKey)) {
			key.setText(item.getKey());
			key.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.isEmpty(item.getPhonetic())) {
			pron.setText("[" + item.getPhonetic() + "]");
			pron.setVisibility(View.VISIBLE);
		}
		// The sound, word-book and definition views carry the item in searchItem, so the shared
		// buttonListener can tell which result was clicked.
		if (!StringUtil.isEmpty(item.getSoundCode())) {
			sound.searchItem = item;
			sound.setOnClickListener(buttonListener);
			sound.setVisibility(View.VISIBLE);
		}
		// The word-book button needs the flag plus a uwid and a package. Once the word is added,
		// the image changes and the click listener is removed.
		if (item.isScbEnabled() && !StringUtil.isEmpty(item.getUwid())
				&& !StringUtil.isEmpty(item.getPackageName())) {
			scb.searchItem = item;
			Drawable d = ResourceUtil.getDrawable(context, "drawable",
					item.isScbAdded() ? "allenia_pop_already_add" : "allenia_pop_not_add");
			if (d != null) {
				scb.setImageDrawable(d);
			}
			scb.setOnClickListener(item.isScbAdded() ? null : buttonListener);
			scb.setVisibility(View.VISIBLE);
		}

		// Three cases exclude one another: a recommend item shows an underlined link; otherwise
		// definitions are shown as HTML; otherwise a Base64 image definition is shown if one
		// decodes.
		if (item.isRecommend()) {
			recommend.setText(Html.fromHtml("<u>联网查询</u>"));
			recommend.setOnClickListener(buttonListener);
		} else if (!StringUtil.isEmpty(item.getDefinitions())) {
			StringBuffer sb = new StringBuffer();
			List defs = item.getDefinitions();
			// For example, definitions a and b become a<br>b, with no break after the last one.
			for (int i = 0; i < defs.size(); i++) {
				sb.append(defs.get(i));
				if (i < defs.size() - 1) {
					sb.append("<br>");
				}
			}
			def.setText(Html.fromHtml(sb.toString()));
			def.searchItem = item;
			def.setOnClickListener(buttonListener);
			def.setVisibility(View.VISIBLE);
			recommend.setVisibility(View.GONE);
		} else {
			recommend.setVisibility(View.GONE);
			Bitmap bitmap = StringUtil.isEmpty(item.getDefineImage()) ? null
					: BitmapDecoder.decodeBase64Bitmap(item.getDefineImage());
			// An empty or failed decode leaves the image view as inflated, and the row shows no
			// definition.
			if (bitmap != null) {
				imageDef.setImageBitmap(bitmap);
				imageDefView.searchItem = item;
				imageDefView.setOnClickListener(buttonListener);
				imageDefView.setVisibility(View.VISIBLE);
			}
		}
		return row;
	}
}
