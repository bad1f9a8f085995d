package com.tormevex.video;

import android.os.Message;

public class ActionMessage {

	public static Message obtain(int what, Object obj) {
		return Message.obtain(null, what, obj);
	}
}
