/*
 * Parses a card-log response into Card objects, stores them through AppDao and posts the literal
 * "success"; network errors and parse failures both post the same fixed failure text and drop the
 * original message.
 */
package net.dorverio.app.service;

import java.util.ArrayList;

import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.Card;
import net.dorverio.app.net.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CardLogRefreshCallback implements ResultCallback {
	final UiCallback callback;

	public CardLogRefreshCallback(UiCallback cb) {
		this.callback = cb;
	}

	@Override
	public void onError(String errorMessage) {
		callback.postError("刷新失败");
	}

	@Override
	public void onSuccess(byte[] data) {
		String str = new String(data);
		try {
			JSONObject obj = new JSONObject(str);
			JSONArray arr = obj.getJSONArray("UserCardLog");
			ArrayList<Card> cards = new ArrayList<Card>();

			for (int i = 0; i < arr.length(); i++) {
				JSONObject cardObj = arr.getJSONObject(i);
				Card card = new Card(cardObj);
				cards.add(card);
			}
			// Saving runs only after every entry has parsed, so one bad entry stores nothing; an
			// empty UserCardLog array still saves an empty list and reports success.
			AppDao.getInstance().saveCards(cards);
			callback.postResult("success");
		} catch (Exception ex) {
			ex.getMessage();
			callback.postError("刷新失败");
		}
	}
}
