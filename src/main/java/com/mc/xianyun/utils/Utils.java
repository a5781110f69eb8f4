/*
 * Static helpers shared by the screens. They include a touch listener that darkens a pressed view,
 * toasts, a reflective JSON-to-object filler, a phone-number check, time parsing with relative
 * formatting, chat message previews and image URL builders on one host. The JSON path runs from
 * readJson2Entity or readJson2EntityList into fillEntity, which hands each matching field to
 * setField. List fields and arrays go through readArray, which recurses back into fillEntity for
 * object elements. transTime and transTimeOrder both parse through toMillis and fall back to the
 * raw input when it cannot be read.
 */
package com.mc.xianyun.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：屏幕尺寸、按下变暗、提示、JSON转实体、时间格式、消息摘要、图片地址
 */
public class Utils {

	/** 屏幕宽高，WelcomeActivity 启动时写入 */
	public static int SCREENWIDTH;
	public static int SCREENHEIGHT;

	/** 图片服务器 */
	private static final String IMG_HOST = "http://img.example/";

	/** 按下时叠加的暗色 */
	private static final int DARK_COLOR = 0x44000000;

	/**
	 * 按下变暗，抬起或取消时恢复。返回 false，点击事件照常触发。
	 */
	public static View.OnTouchListener TouchDark = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only DOWN, UP and CANCEL change the look; MOVE leaves the view dark until the finger
			// lifts or the gesture is cancelled.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setDark(v, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setDark(v, false);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Picks one target in order. An ImageView with a drawable tints its image. Any other view with
	 * a background tints its mutated background. A view with neither is dimmed through alpha.
	 */
	private static void setDark(View v, boolean dark) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			if (dark) {
				((ImageView) v).setColorFilter(DARK_COLOR, PorterDuff.Mode.SRC_ATOP);
			} else {
				((ImageView) v).clearColorFilter();
			}
		} else if (v.getBackground() != null) {
			// mutate 使颜色过滤只作用于这个 View 的背景，不影响共用同一资源的其他 View
			Drawable bg = v.getBackground().mutate();
			if (dark) {
				bg.setColorFilter(DARK_COLOR, PorterDuff.Mode.SRC_ATOP);
			} else {
				bg.clearColorFilter();
			}
			// The background's filter changed without the view knowing, so a redraw is requested
			// explicitly.
			v.invalidate();
		} else {
			// Release sets alpha to exactly 1.0, not to any alpha the view had before the press.
			v.setAlpha(dark ? 0.6f : 1.0f);
		}
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把 JSON 对象按字段名填入 entity（包括父类声明的字段），返回 entity 本身。
	 * JSON 中没有或为 null 的键保持字段原值。
	 */
	public static Object readJson2Entity(String json, Object entity) {
		// A parse failure is only printed, and the entity comes back unchanged, so callers cannot
		// tell it from JSON that had no matching keys.
		try {
			fillEntity(new JSONObject(json), entity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 把 JSON 数组的每个对象转成与 obj 同类的新实例。
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> readJson2EntityList(String json, T obj) {
		// An unparsable array yields this empty list.
		List<T> list = new ArrayList<T>();
		try {
			JSONArray array = new JSONArray(json);
			// obj only supplies its runtime class; its field values are not used. Each element is
			// made with that class's no-arg constructor.
			list.addAll((List<T>) readArray(array, obj.getClass()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void fillEntity(JSONObject jsonObj, Object entity) throws JSONException {
		// Walks from the runtime class up its superclasses, stopping before Object, so inherited
		// fields are filled too.
		for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Static, final and synthetic fields are never written; synthetic fields include
				// an inner class's reference to its outer instance.
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) {
					continue;
				}
				String name = field.getName();
				// Missing keys and JSON null both keep the field's current value, so defaults set
				// by the class survive.
				if (!jsonObj.has(name) || jsonObj.isNull(name)) {
					continue;
				}
				// Lets private fields be written.
				field.setAccessible(true);
				try {
					// A failure on one field is printed, and the loop continues with the remaining
					// fields.
					setField(field, entity, jsonObj, name);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// 单个字段类型不符时跳过该字段
					e.printStackTrace();
				}
			}
		}
	}

	private static void setField(Field field, Object entity, JSONObject jsonObj, String name)
			throws JSONException, IllegalAccessException {
		Class<?> type = field.getType();
		// The declared field type picks the getter. JSONObject getters also coerce, e.g. getInt
		// turns the string "12" into 12 and the number 12.9 into 12. Field types not listed here,
		// such as char or a nested non-list object, are left untouched.
		if (type == int.class || type == Integer.class) {
			field.set(entity, jsonObj.getInt(name));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, jsonObj.getLong(name));
		} else if (type == float.class || type == Float.class) {
			// Read as a double, then narrowed to float.
			field.set(entity, (float) jsonObj.getDouble(name));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, jsonObj.getDouble(name));
		} else if (type == boolean.class || type == Boolean.class) {
			// A number means true when non-zero (2 gives true, 0 gives false), and the string "1"
			// means true. Anything else goes to getBoolean, which accepts "true" or "false". The
			// string "0" therefore throws here, and the field keeps its value.
			Object v = jsonObj.get(name);
			if (v instanceof Number) {
				field.set(entity, ((Number) v).intValue() != 0);
			} else if ("1".equals(v.toString())) {
				field.set(entity, true);
			} else {
				field.set(entity, jsonObj.getBoolean(name));
			}
		} else if (type == String.class) {
			// getString also turns numbers into text, e.g. 12 becomes "12".
			field.set(entity, jsonObj.getString(name));
		} else if (List.class.isAssignableFrom(type)) {
			Type g = field.getGenericType();
			// Only a List with a plain class as its type argument is filled. A raw List, List<T>,
			// a wildcard or List<List<X>> fails these checks and is skipped.
			if (g instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) g).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					// The field receives a new list built by readArray, replacing any list it
					// already held.
					field.set(entity, readArray(jsonObj.getJSONArray(name), (Class<?>) arg));
				}
			}
		}
	}

	/**
	 * 数组元素为对象时按 itemClass 新建实例递归填充；itemClass 为 String 或数字包装类时直接取值。
	 */
	private static List<Object> readArray(JSONArray array, Class<?> itemClass) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			// Only String, Integer, Long and Double are read directly. Any other element class is
			// treated as an object to construct and fill.
			if (itemClass == String.class) {
				list.add(array.getString(i));
			} else if (itemClass == Integer.class) {
				list.add(array.getInt(i));
			} else if (itemClass == Long.class) {
				list.add(array.getLong(i));
			} else if (itemClass == Double.class) {
				list.add(array.getDouble(i));
			} else {
				Object item;
				try {
					// A constructor failure becomes a RuntimeException; nothing in this class
					// catches it.
					item = itemClass.getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					throw new RuntimeException("cannot create " + itemClass.getName(), e);
				}
				// Nested objects are filled by the same rules, so missing keys keep the new
				// instance's constructor defaults.
				fillEntity(array.getJSONObject(i), item);
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 大陆手机号：11位，1开头，第二位3-9
	 */
	public static boolean isMobileNO(String mobiles) {
		// null gives false rather than an exception.
		if (mobiles == null) {
			return false;
		}
		// "13800000000" matches; "12800000000" fails on the second digit, and 10- or 12-digit
		// strings fail on length.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 时间转为毫秒：created_time 为 unix 秒数，或 "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd HH:mm" 字符串。
	 * 无法识别时返回 -1。
	 */
	private static long toMillis(String time) {
		// -1 is the unreadable marker that callers test with millis < 0.
		if (time == null) {
			return -1;
		}
		String t = time.trim();
		// All-digit input is taken as seconds, e.g. "60" gives 60000 ms.
		if (t.matches("\\d+")) {
			return Long.parseLong(t) * 1000L;
		}
		// Longest pattern first: SimpleDateFormat.parse ignores text left over once a pattern is
		// satisfied, so a date-only pattern tried first would read a full timestamp as midnight.
		// Times are read in the device's default time zone.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.CHINA).parse(t).getTime();
			} catch (java.text.ParseException e) {
				// 试下一个格式
			}
		}
		return -1;
	}

	/**
	 * 相对时间：刚刚、n分钟前、n小时前、n天前，超过一周显示日期
	 */
	public static String transTime(String created_time) {
		long millis = toMillis(created_time);
		if (millis < 0) {
			// Unreadable input is shown as it came, and null becomes an empty string.
			return created_time == null ? "" : created_time;
		}
		// Whole seconds elapsed. A time in the future gives a negative diff, which lands in the
		// first branch.
		long diff = (System.currentTimeMillis() - millis) / 1000L;
		// E.g. diff 59 gives 刚刚, 3599 gives 59分钟前, 7200 gives 2小时前, 6 days gives 6天前, and 7 days
		// or more gives the plain date.
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 86400 * 7) {
			return diff / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 订单时间：yyyy-MM-dd HH:mm
	 */
	public static String transTimeOrder(String created_time) {
		// Same parsing and fallback as transTime, but the result is always an absolute time with
		// minutes.
		long millis = toMillis(created_time);
		if (millis < 0) {
			return created_time == null ? "" : created_time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 消息摘要：文字消息取正文，其他类型用[图片]、[语音]等标记
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		// A TXT message is assumed to carry a TextMessageBody. Types not listed give an empty
		// string.
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case LOCATION:
			return "[位置]";
		case VIDEO:
			return "[视频]";
		case FILE:
			return "[文件]";
		default:
			return "";
		}
	}

	public static String getAvatarUrl(int uid) {
		// The builders join strings with no encoding, e.g. getProductThumbUrl(12, 1) ends in
		// "product/thumb/12_1.jpg".
		return IMG_HOST + "avatar/" + uid + ".jpg";
	}

	public static String getProductUrl(int pid, int n) {
		return IMG_HOST + "product/" + pid + "_" + n + ".jpg";
	}

	public static String getProductThumbUrl(int pid, int n) {
		return IMG_HOST + "product/thumb/" + pid + "_" + n + ".jpg";
	}

	public static String getYoupinUrl(int pid) {
		return IMG_HOST + "youpin/" + pid + ".jpg";
	}

	public static String getYoupinThumbUrl(int pid) {
		return IMG_HOST + "youpin/thumb/" + pid + ".jpg";
	}

	public static String getYoupinConUrl(int pid, String img_name) {
		// img_name is appended exactly as given, with no escaping.
		return IMG_HOST + "youpin/con/" + pid + "/" + img_name;
	}

	public static String getPageUrl(int area_id, String img_name) {
		return IMG_HOST + "page/" + area_id + "/" + img_name;
	}

	public static String getAdvertUrl(int area_id, String banner_img) {
		return IMG_HOST + "advert/" + area_id + "/" + banner_img;
	}
}
