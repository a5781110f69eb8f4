/*
 * A TextView that reports a touch as handled only when the touch hit a link, so taps on plain text
 * fall through to an enclosing list row. onTouchEvent clears linkHit, lets TextView run its
 * movement method, and returns the flag. LocalLinkMovementMethod sets the flag when the touch
 * lands on a ClickableSpan, marks a MyURLSpan pressed on DOWN, and clicks the span on UP. linkHit
 * can only become true when that movement method is installed on the view.
 */
package com.mc.xianyun.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含链接的 TextView：只有点在链接上时才消费触摸事件，其余触摸交给所在的列表行。
 */
public class TextViewTouch extends TextView {

	/** 本次触摸是否点中了链接，由 LocalLinkMovementMethod 设置 */
	boolean linkHit;

	public TextViewTouch(Context context) {
		super(context);
	}

	public TextViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset for every event, because the field would otherwise carry over from the previous
		// touch.
		linkHit = false;
		// The result of super is ignored. A DOWN on plain text returns false, so the rest of that
		// gesture goes to the parent.
		super.onTouchEvent(event);
		return linkHit;
	}

	/**
	 * 按下链接时标记按下状态（MyURLSpan 显示按下底色），抬起时点击链接。
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		/**
		 * One lazily created instance is shared, and pressedSpan lives in it, so only one span is
		 * shown pressed at a time across all views using it.
		 */
		private static LocalLinkMovementMethod sInstance;
		private ClickableSpan pressedSpan;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();

			// CANCEL clears the pressed span and the selection and does not claim the event.
			if (action == MotionEvent.ACTION_CANCEL) {
				setPressed(widget, null);
				Selection.removeSelection(buffer);
				return false;
			}

			// Only DOWN and UP look for a link; MOVE and other actions go straight to Touch for
			// scrolling.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				ClickableSpan link = findLink(widget, buffer, event);
				if (link != null) {
					if (action == MotionEvent.ACTION_DOWN) {
						setPressed(widget, link);
						Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
					} else {
						setPressed(widget, null);
						Selection.removeSelection(buffer);
						// UP alone fires the click; it does not compare the span with the one
						// pressed on DOWN.
						link.onClick(widget);
					}
					if (widget instanceof TextViewTouch) {
						((TextViewTouch) widget).linkHit = true;
					}
					return true;
				}
				setPressed(widget, null);
				Selection.removeSelection(buffer);
				// Touch still handles the event, but false is returned so the touch is not
				// claimed.
				Touch.onTouchEvent(widget, buffer, event);
				return false;
			}
			return Touch.onTouchEvent(widget, buffer, event);
		}

		/** 触摸点下的链接；点在行尾空白处不算 */
		private ClickableSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
			// Converts to layout coordinates, e.g. touch x 50 with total left padding 10 and
			// scrollX 0 gives 40.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return null;
			}
			int line = layout.getLineForVertical(y);
			// getOffsetForHorizontal would snap a tap in the blank after a line's end to that
			// line's last character, making a trailing link clickable from empty space.
			if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
				return null;
			}
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			// When spans overlap, the first one returned is used.
			return links.length != 0 ? links[0] : null;
		}

		private void setPressed(TextView widget, ClickableSpan span) {
			// The previously pressed span is released before the new one is set, and the redraw
			// shows both changes.
			if (pressedSpan instanceof MyURLSpan) {
				((MyURLSpan) pressedSpan).setPressed(false);
			}
			pressedSpan = span;
			if (span instanceof MyURLSpan) {
				((MyURLSpan) span).setPressed(true);
			}
			widget.invalidate();
		}
	}
}
