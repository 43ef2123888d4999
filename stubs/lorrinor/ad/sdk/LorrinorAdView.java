// Stand-in for the Lorrinor ad SDK's banner view (ads and the ad server are not rebuilt): it shows
// no ad, and start tells the load-error listener that none could be loaded.
package lorrinor.ad.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LorrinorAdView extends FrameLayout {

	public interface OnAcrossAdViewLoadErrorListener {
		void OnLoadError();
	}

	public interface OnAcrossAdViewListener {
		void onStarted();

		void onFinished();

		void onReceivedError(int errorCode, String description);
	}

	private OnAcrossAdViewLoadErrorListener mLoadErrorListener;
	private OnAcrossAdViewListener mListener;

	public LorrinorAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAcrossAdViewLoadErrorListener(OnAcrossAdViewLoadErrorListener listener) {
		mLoadErrorListener = listener;
	}

	public void setOnAcrossAdViewListener(OnAcrossAdViewListener listener) {
		mListener = listener;
	}

	public void start() {
		if (mLoadErrorListener != null) {
			mLoadErrorListener.OnLoadError();
		}
	}
}
