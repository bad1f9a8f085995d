/*
 * Turns a raw ad-server response into an Ad. The input's string form is parsed as JSON and the
 * top-level code and msg are read. Fields are then copied from the "ad" and "adext" objects and
 * from an optional "video" object, and each tracking-URL array is appended element by element to
 * the matching list on the Ad. A parse failure is caught and logged, and whatever was filled in up
 * to that point is still returned.
 */
package com.tormevex.video;

import com.tormevex.video.utils.SDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdParser extends JsonParser<Ad>{

	@Override
	public Object parseInBackgroud(Object input) {
		SDKLog.e("AdParser", input.toString());
		// The Ad is created before the try so that it can still be returned when parsing stops
		// partway through.
		Ad data = new Ad();
		try {
			JSONObject jsonObject = new JSONObject(String.valueOf(input));
			data.code = getIntegerValue(jsonObject, ParserTags.code);
			data.msg = getStringValue(jsonObject, ParserTags.msg);
			//ad 
			JSONObject ad = jsonObject.getJSONObject(ParserTags.ad);
			// Both ad and adext are fetched with getJSONObject, which throws if the key is missing
			// or is not an object. In that case every field after code and msg is left unset.
			JSONObject adext = jsonObject.getJSONObject(ParserTags.adext);
			//分析Ad
			data.lpg = getStringValue(ad, ParserTags.lpg);
			data.deep_link = getStringValue(ad, ParserTags.deep_link);

			//如果imp有
			if(ad.has(ParserTags.imp)){
				JSONArray imp = ad.getJSONArray(ParserTags.imp);
				for(int index = 0; index < imp.length(); index++){
					// Items are appended in array order onto the Ad's existing list, so the list
					// must already exist when the Ad is constructed.
					data.imp.add(imp.getString(index));
				}
			}

			//如果click有
			if(ad.has(ParserTags.click)){
				JSONArray click = ad.getJSONArray(ParserTags.click);
				for(int index = 0; index < click.length(); index++){
					data.click.add(click.getString(index));
				}
			}
			// html and adtype are assigned only when their keys exist; otherwise they keep
			// whatever value the new Ad starts with.
			if(ad.has(ParserTags.html))
				data.html = getStringValue(ad, ParserTags.html);

			if(ad.has(ParserTags.adtype))
				data.adtype = getIntegerValue(ad, ParserTags.adtype);

			// The video block is optional; when it is absent, every video field keeps its initial
			// value.
			if(jsonObject.has(ParserTags.video)){
				JSONObject video = jsonObject.getJSONObject(ParserTags.video);
				data.video_url = getStringValue(video, ParserTags.video_url);
				data.duration = getIntegerValue(video, ParserTags.duration);
				// The video object's own html key goes into video_html, separate from the ad-level
				// html.
				data.video_html = getStringValue(video, ParserTags.html);
				data.video_hurl = getStringValue(video, ParserTags.video_hurl);
				if(video.has(ParserTags.video_start)){
					JSONArray video_start = video.getJSONArray(ParserTags.video_start);
					for(int index = 0; index < video_start.length(); index++){
						data.video_start.add(video_start.getString(index));
					}
				}

				if(video.has(ParserTags.video_imp)){
					JSONArray video_imp = video.getJSONArray(ParserTags.video_imp);
					for(int index = 0; index < video_imp.length(); index++){
						data.video_imp.add(video_imp.getString(index));
					}
				}

				if(video.has(ParserTags.video_click)){
					JSONArray video_click = video.getJSONArray(ParserTags.video_click);
					for(int index = 0; index < video_click.length(); index++){
						data.video_click.add(video_click.getString(index));
					}
				}

				data.hide_logo = getIntegerValue(video, ParserTags.hide_logo);
				data.is_touch = getIntegerValue(video, ParserTags.is_touch);
			    data.notify = getIntegerValue(video, ParserTags.notify);
			}

			// adext is read after the video block, so an exception thrown inside the video section
			// also leaves pkg, app_name and all download/install lists empty.
			data.pkg = getStringValue(adext, ParserTags.pkg);
			data.app_name = getStringValue(adext, ParserTags.app_name);
			if(adext.has(ParserTags.down_succ)){
				JSONArray down_succ = adext.getJSONArray(ParserTags.down_succ);
				for(int index = 0; index < down_succ.length(); index++){
					data.down_succ.add(down_succ.getString(index));
				}
			}
			if(adext.has(ParserTags.down_start)){
				JSONArray down_start = adext.getJSONArray(ParserTags.down_start);
				for(int index = 0; index < down_start.length(); index++){
					data.down_start.add(down_start.getString(index));
				}
			}

			if(adext.has(ParserTags.install_start)){
				JSONArray install_start = adext.getJSONArray(ParserTags.install_start);
				for(int index = 0; index < install_start.length(); index++){
					data.install_start.add(install_start.getString(index));
				}
			}

			if(adext.has(ParserTags.install_succ)){
				JSONArray install_succ = adext.getJSONArray(ParserTags.install_succ);
				for(int index = 0; index < install_succ.length(); index++){
					data.install_succ.add(install_succ.getString(index));
				}
			}

			if(adext.has(ParserTags.active)){
				JSONArray active = adext.getJSONArray(ParserTags.active);
				for(int index = 0; index < active.length(); index++){
					data.active.add(active.getString(index));
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Logs the result even when parsing failed, which shows how far the fields were filled.
		SDKLog.e("AdParser", " ad "+data.toString());
        return data;
	}
}
