/*
 * Runs a one-ear pure-tone hearing test. A worker thread streams a tone to one stereo channel, and
 * the user's hear and can't-hear presses move the level down or up in 5 dB steps through a fixed
 * list of frequencies. The two touch listeners share a step counter that decides when to record a
 * level for the current frequency and move on, restarting at 50 dB. The listeners only change
 * audio.level and audio.frequency, and the worker reads those fields on every frame, so playback
 * never restarts between answers. The music stream volume is forced to its maximum while the
 * screen is resumed and restored on pause. After the last frequency the recorded list is returned
 * to the caller with result code 100, and each answer is appended to a text log.
 */
package com.dalralio.yinbiqing.activity;

import Bean.HZandDBInfoListContainer_Entity;

import Delegate.NormalCallback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.yinbiqing.MyApplication;
import com.dalralio.yinbiqing.R;
import com.dalralio.yinbiqing.activity.base.BaseActivity;
import com.dalralio.yinbiqing.dialog.CustomDialog;
import com.dalralio.yinbiqing.model.HZandDBInfo;
import com.dalralio.yinbiqing.utils.LocalDisplay;
import com.dalralio.yinbiqing.widget.NumberSeekBar;
import com.dalralio.yinbiqing.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class EarTestingActivity2 extends BaseActivity {

	private final static String SHOWCASE_ID1 = "custom1";

	private final static String SHOWCASE_ID2 = "custom2";

	private final static String SHOWCASE_ID3 = "custom3";

	private TopBarView top_bar;

	private ImageView btn_hear, btn_no_hear, btn_start;

	private LinearLayout layout_btn;

	private NumberSeekBar view_seekbar;

	/**
	 * A value of 0 selects the left ear for the title, the AudioTrack balance and the sample slot;
	 * any other value selects the right ear.
	 */
	private int currentEar;

	private TextView tv_ear_title;

	private TextView eartesting_db, eartesting_hz;

	private Audio audio;

	/**
	 * Frequencies in test order; currentHZIndex walks from 0, and isOver only ends the test at the
	 * last entry, 250 Hz.
	 */
	private double[] hzNum = { 1000, 2000, 4000, 8000, 500, 250 };

	/**
	 * 18 levels in 5 dB steps, index 0 (5 dB) to 17 (90 dB); the last entry is also the reference
	 * level passed to getlevelByDB.
	 */
	private double[] dbNum = { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60,
			65, 70, 75, 80, 85, 90 };

	private int currentHZIndex = 0;

	/**
	 * Index 9 is 50 dB, the start level for every frequency; both listeners reset to 9 when they
	 * advance to the next frequency.
	 */
	private int currentDBIndex = 9;

	/**
	 * Gets one entry each time a frequency is finished, so a completed test holds one level per
	 * frequency in hzNum order.
	 */
	private ArrayList<HZandDBInfo> record = new ArrayList<HZandDBInfo>();

	private DataOutputStream dos;

	/**
	 * Stream volume saved in onResume before setDefaultVolume overwrites it; onPause puts it back.
	 */
	private int oldVolume = 0;

	// baseRatio默认按照30转换的基础音量
	private double baseVolume = 1, baseRatio = 30;

	private boolean isSaveFilterMusic = false;

	/**
	 * Set in onPause only if a tone was playing, so onResume restarts playback only in that case.
	 */
	private boolean isBackStartMusic = false;

	// 0.默认状态,1.听不到状态,2.听到状态_1
	private int step = 0;

	private int hearProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ear_testing);
		findview();
		currentEar = getIntent().getIntExtra("currentEar", 0);
		if (currentEar == 0) {
			tv_ear_title.setText(R.string.left_ear_test);
		} else {
			tv_ear_title.setText(R.string.right_ear_test);
		}
		audio = new Audio();
		audio.mute = false;

		audio.waveform = Audio.SINE;
		// Level is relative to the 90 dB top of the table: with baseRatio 30, 50 dB gives
		// 10^((50+30-90)/20) ≈ 0.316.
		audio.level = getlevelByDB(dbNum[dbNum.length - 1],
				dbNum[currentDBIndex]);
		audio.frequency = hzNum[currentHZIndex];
		setDbHzViewNumber("" + hzNum[currentHZIndex], "" + dbNum[currentDBIndex]);

		// The PCM capture stream is opened only for the left ear, matching the check in
		// processAudio that writes to it.
		if (isSaveFilterMusic && currentEar == 0) {
			try {
				File saveWavDir = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/save/");
				saveWavDir.mkdirs();
				File resultWavPath = new File(saveWavDir, "pureTone.pcm");
				if (resultWavPath.exists()) {
					resultWavPath.delete();
				}

				resultWavPath.createNewFile();
				dos = new DataOutputStream(new BufferedOutputStream(
						new FileOutputStream(resultWavPath)));

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read before setDefaultVolume changes it, so onPause can restore the user's setting.
		oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setDefaultVolume();
		if (isBackStartMusic) {
			isBackStartMusic = false;
			if (audio != null && !audio.isPlaying()) {
				audio.start();
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
		if (audio != null && audio.isPlaying()) {
			isBackStartMusic = true;
			audio.stop();
		}
	}

	private void setDefaultVolume() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 最大音量
		int max_vo = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 音量调节倍数，范围[0,1]
		double mul = baseVolume;
		// 根据倍数计算调节音量
		int vol = (int) (max_vo * mul);
		// With baseVolume 1 this is the stream maximum, e.g. a maximum of 15 sets 15.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		Log.d("zhz", max_vo + "");
		Log.d("zhz", baseVolume + "");
	}

	private void findview() {
		top_bar = findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.hearing_test));
		top_bar.getIv_left().setOnClickListener(viewOnClickListener);
		top_bar.getIv_left().setVisibility(View.VISIBLE);

		view_seekbar = findViewById(R.id.view_seekbar);
		view_seekbar.setTextSize(LocalDisplay.dip2px(this, 16));
		view_seekbar.setTextColor(Color.RED);
		view_seekbar.setMyPadding(10, 10, 10, 10);
		view_seekbar.setImagePadding(0, 1);
		view_seekbar.setTextPadding(0, 0);
		view_seekbar.setEnabled(false);
		view_seekbar.setMax(100);
		view_seekbar.setProgress(0);

		tv_ear_title = findViewById(R.id.tv_ear_title);
		layout_btn = findViewById(R.id.layout_btn);
		btn_hear = findViewById(R.id.btn_hear);
		btn_no_hear = findViewById(R.id.btn_no_hear);
		btn_start = findViewById(R.id.btn_start);
		eartesting_hz = findViewById(R.id.eartesting_hz);
		eartesting_db = findViewById(R.id.eartesting_db);
		btn_hear.setOnTouchListener(hearOnTouchListener);
		btn_no_hear.setOnTouchListener(noHearOnTouchListener);
		btn_start.setOnClickListener(viewOnClickListener);
	}

	private void setDbHzViewNumber(final String hz, final String db) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				eartesting_hz.setText("当前的频率:" + hz);
				eartesting_db.setText("当前的响度:" + db);
			}
		});
	}

	/**
	 * Starts the worker thread with the level and frequency already set in onCreate, then replaces
	 * the start button with the two answer buttons.
	 */
	private void StartTest() {
		audio.start();
		btn_start.setVisibility(View.GONE);
		layout_btn.setVisibility(View.VISIBLE);
		view_seekbar.setProgress(0);
		getNowPro();
	}

	/**
	 * At the last frequency, ends the test on a hear at step 3 (the recording point) or whenever
	 * the level index sits at either end of dbNum; before the last frequency it never ends.
	 */
	private boolean isOver(boolean isHear) {

		if (currentHZIndex == hzNum.length - 1) {
			if (isHear && step == 3) {
				return true;
			}
			if (currentDBIndex == dbNum.length - 1 || currentDBIndex == 0) {
				return true;
			}
		}
		return false;
	}

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {
				showQuitDialog();

			} else if (v.getId() == btn_start.getId()) {
				// On success the returned value replaces baseRatio before playback starts.
				// audio.level was computed in onCreate with the old ratio, so the new ratio
				// applies from the first answer onward. On error the default of 30 is kept.
				MyApplication.getInstance().GetBaseVolume(EarTestingActivity2.this, new NormalCallback<Double>() {
					@Override
					public void ok(Double aDouble) {
						baseRatio = aDouble;
						RxToast.warning(EarTestingActivity2.this, "当前：" + baseRatio, Toast.LENGTH_SHORT, true).show();
						StartTest();
					}

					@Override
					public void error() {
						StartTest();
					}
				});
			}
		}
	};

	private View.OnTouchListener hearOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (view_seekbar.getProgress() < 10) {
					view_seekbar.setProgress(hearProgress++);
				}
				btn_hear.setImageResource(R.drawable.test_blue_pre);
				if (audio == null) {
					return true;
				}
				writeInFile("用户点击了-听到 step=" + step);

				// Step runs 0, then 1 after the first can't-hear, then 2 after a hear, then 3
				// after another can't-hear. A hear at step 3 records. Trace from 50 dB: hear gives
				// 45, can't-hear gives step 1 and 50, hear gives step 2 and 45, can't-hear gives
				// step 3 and 50, hear records 50 dB.
				if (isOver(true)) {
					record.add(new HZandDBInfo(hzNum[currentHZIndex],
							dbNum[currentDBIndex]));
					writeInFile("结束了，记录刚才的音量");
					view_seekbar.setProgress(100);
					finishTest();

				} else {
					// 在最后一个下一步,或在最小值听到
					if (step == 3 || currentDBIndex == 0) {
						// Records the level the user just heard, either after the full reversal
						// sequence or at the 5 dB floor, where it cannot go lower.
						record.add(new HZandDBInfo(hzNum[currentHZIndex],
								dbNum[currentDBIndex]));
						writeInFile("记录刚才的音量");
						// The next frequency starts again at 50 dB with a fresh step sequence.
						currentDBIndex = 9;
						currentHZIndex++;
						step = 0;
						view_seekbar.setProgress(getNowPro());
					} else {
						// 仅仅在第二步走一次
						if (step == 1) {
							// Only the first hear after a can't-hear moves step from 1 to 2; at
							// steps 0 and 2 a hear just lowers the level.
							step = 2;
						}
						// A heard tone lowers the level by one 5 dB step; index 0 is handled
						// above, so this stays at 0 or higher.
						currentDBIndex--;
					}

					// Both fields are picked up by the running worker thread, which glides to the
					// new values rather than jumping.
					audio.level = getlevelByDB(dbNum[dbNum.length - 1],
							dbNum[currentDBIndex]);
					audio.frequency = hzNum[currentHZIndex];
					setDbHzViewNumber("" + hzNum[currentHZIndex],
							"" + dbNum[currentDBIndex]);
					writeInFile("新的声音是：hz:" + hzNum[currentHZIndex] + "  db:"
							+ dbNum[currentDBIndex]);
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_hear.setImageResource(R.drawable.test_blue);
			}
			return true;
		}
	};

	private View.OnTouchListener noHearOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_no_hear.setImageResource(R.drawable.test_yellow_pre);
				if (audio == null) {
					return true;
				}
				writeInFile("用户点击了-听不到 step=" + step);

				// A can't-hear advances the step only from 0 or 2; at steps 1 and 3 it just raises
				// the level.
				if (step == 2) {
					step = 3;
				} else if (step == 0) {
					step = 1;
				}

				if (isOver(false)) {
					record.add(new HZandDBInfo(hzNum[currentHZIndex],
							dbNum[currentDBIndex]));
					writeInFile("结束了，记录刚才的音量");
					view_seekbar.setProgress(100);
					finishTest();

				} else {

					// An unheard tone raises the level by one 5 dB step up to the 90 dB ceiling.
					if (currentDBIndex < dbNum.length - 1) {
						currentDBIndex++;

					} else if (currentDBIndex == dbNum.length - 1) {
						// Still unheard at 90 dB, so 90 is recorded for this frequency and the
						// test moves on.
						record.add(new HZandDBInfo(hzNum[currentHZIndex],
								dbNum[currentDBIndex]));
						writeInFile("记录刚才的音量");
						currentDBIndex = 9;
						currentHZIndex++;
						step = 0;
						view_seekbar.setProgress(getNowPro());
					}

					audio.level = getlevelByDB(dbNum[dbNum.length - 1],
							dbNum[currentDBIndex]);
					audio.frequency = hzNum[currentHZIndex];
					setDbHzViewNumber("" + hzNum[currentHZIndex],
							"" + dbNum[currentDBIndex]);
					writeInFile("新的声音是： hz:" + hzNum[currentHZIndex] + "  db:"
							+ dbNum[currentDBIndex]);
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_no_hear.setImageResource(R.drawable.test_yellow);
			}
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop() waits for the worker to exit, so the AudioTrack is released before the field is
		// cleared.
		if (audio != null) {
			audio.stop();
			audio = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to the same confirmation dialog as the top bar's left icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitDialog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT, true).show();
			setDefaultVolume();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT, true).show();
			setDefaultVolume();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishTest() {
		if (audio != null) {
			audio.stop();
			audio = null;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// The caller reads the results under this key.
		bundle.putSerializable("earTestRecordList",
				new HZandDBInfoListContainer_Entity().setRecord(record));

		intent.putExtras(bundle);
		// Result code 100 marks a completed test; the quit dialog path does not set it here.
		setResult(100, intent);
		finish();
	}

	private void showQuitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(getString(R.string.quit_test));
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishActivity();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final CustomDialog dialog = builder.create();

		builder.setMessageGravity();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 将db转android的level值，tDb小于0或大于90时返回0
	 */
	private double getlevelByDB(double fDb, double tDb) {
		// Outside 0–90 the level is 0, which makes the worker fade to silence.
		if (tDb < 0 || tDb > 90) {
			return 0;
		}
		// Together with the next line this gives 10^((tDb + baseRatio − fDb)/20). With ratio 30
		// and fDb 90, 65 dB gives about 1.78 (29130 after scaling). 70 dB and above exceed the
		// 32767 cap, so they all play at the same amplitude.
		double f_level = Math.pow(10, (tDb + baseRatio) / 20);
		double level = f_level / Math.pow(10, fDb / 20);
		Log.d("zhz db", f_level + ":" + level);

		return level;
	}

	/**
	 * 获取当前进度
	 */
	private int getNowPro() {
		// Each finished frequency adds 100/6 ≈ 16.7; index 2 gives 33. The clamps keep the result
		// within 0–100.
		double delta = 100.0 / hzNum.length;
		double now = currentHZIndex * delta;
		if (now > 100) {
			now = 100;
		}
		if (now < 0) {
			now = 0;
		}

		return (int) (now);

	}

	/**
	 * The Audio class generates the audio tones (sine, square or sawtooth).
	 * It uses an AudioTrack worker thread to pass audio data to the
	 * audio-hardware.
	 */

	protected class Audio implements Runnable {

		// Tone type.
		protected static final int SINE = 0;
		protected static final int SQUARE = 1;
		protected static final int SAWTOOTH = 2;

		// Over all gain.
		protected double level = 16384;
		// Tone frequency.
		protected double frequency = 440;
		// The type of tone to be generated.
		protected int waveform;
		// True for no tone.
		protected boolean mute;
		// The worker thread ...
		protected volatile Thread thread;

		private boolean isStarting = false;

		private AudioTrack audioTrack;

		/**
		 * Each call makes a new worker thread; isStarting only records that start was requested.
		 */
		protected void start() {
			thread = new Thread(this, "Audio");
			thread.start();
			isStarting = true;
		}

		/**
		 * Clearing thread makes the run loop exit after its current buffer; the loop below then
		 * yields until that thread has finished, including the track release.
		 */
		protected void stop() {
			Thread moribund = thread;
			thread = null;
			isStarting = false;
			while (moribund != null && moribund.isAlive()) {
				Thread.yield();
			}
		}

		/**
		 * Reflects start/stop calls only, not whether the AudioTrack actually initialised.
		 */
		protected boolean isPlaying() {
			return isStarting;
		}

		public void run() {
			processAudio();

		}

		protected void processAudio() {

			// The angle step is per output frame, so the tone frequency is true at the device's
			// native rate.
			int rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
			int minSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

			int chooseSize = 0;
			// Picks the smallest listed size strictly above the minimum, e.g. a minimum of 3528
			// gives 4096.
			for (int size : new int[] { 1024, 2048, 4096, 8192, 16384, 32768 }) {
				if (size > minSize) {
					chooseSize = size;
					break;
				}
			}

			// Angle increment.
			double increment = 2.0 * Math.PI / rate;
			// Current angle.
			double angle = 0;
			// Interleaved stereo buffer: each pair is one frame, so a buffer of 4096 shorts holds
			// 2048 frames.
			short[] samples = new short[chooseSize];

			// Current frequency.
			double frequency = this.frequency;
			// Current level;

			double level = 0;

			try {
				// chooseSize is passed as the byte size of the track buffer; in stream mode each
				// write blocks until the track accepts the data.
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, chooseSize, AudioTrack.MODE_STREAM);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.d(TAG, "new AudioTrack " + e.getMessage());
			}

			// A throwing constructor leaves no track, so the thread ends without playing.
			if (audioTrack == null) {
				return;
			}

			if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				audioTrack.release();
				return;
			}
			// Balance mutes the other ear in the track as well as in the samples themselves.
			if (currentEar == 0) {
				audioTrack.setStereoVolume(1, 0);
			} else {
				audioTrack.setStereoVolume(0, 1);
			}
			audioTrack.play();

			// Re-checked once per buffer, so stop() takes effect after at most one more write.
			for (; thread != null;) {
				// Steps by two, one stereo frame (left, right) per pair: writes the tested ear's slot
				// and zeroes the other. samples.length is always even because every candidate size is.
				for (int i = 0; i < samples.length; i += 2) {
					// Each frame closes 1/4096 of the gap to the target frequency; at 48000 Hz
					// that is a time constant of about 85 ms, which avoids clicks on a frequency
					// change.
					frequency += (this.frequency - frequency) / 4096;
					// The target amplitude is this.level times 16384, so a level of 0.316 gives
					// about 5180 in 16-bit samples. It stops at the 16-bit maximum, 32767.
					level += (Math.min((mute ? 0 : this.level) * 16384, Short.MAX_VALUE) - level) / 4096;
					// Keeps the phase in [−π, π) by stepping back 2π once it passes π.
					angle += (angle < Math.PI) ? frequency * increment : frequency * increment - 2.0 * Math.PI;
					switch (waveform) {

					case SINE:
						samples[i] = (short) Math.round(Math.sin(angle) * level);
						break;

					case SQUARE:
						// The sign of the wrapped phase splits each period into two equal halves.
						samples[i] = (short) (angle > 0 ? level : -level);
						break;

					case SAWTOOTH:
						// Phase divided by π ramps from −1 to 1 across each period.
						samples[i] = (short) Math.round(angle / Math.PI * level);
						break;
					}


					// Only the tested ear's slot carries the tone; the other is zeroed.
					if (currentEar == 0) {
						samples[i + 0] = samples[i];
						samples[i + 1] = 0;
					} else {

						samples[i + 1] = samples[i];
						samples[i + 0] = 0;
					}

				}

				// DataOutputStream writes each short big-endian, so the saved PCM is big-endian
				// interleaved stereo.
				if (isSaveFilterMusic && dos != null && currentEar == 0) {
					for (int i = 0; i < samples.length; i++) {
						try {
							dos.writeShort(samples[i]);
						} catch (IOException e) {
							e.printStackTrace();
							break;
						}
					}
				}

				// Blocks until the track accepts the buffer, which paces the loop at the output
				// rate.
				audioTrack.write(samples, 0, samples.length);
			}
			// Exceptions from stopping or releasing are ignored so the capture stream below still
			// gets closed.
			try {
				audioTrack.stop();
				audioTrack.release();
			} catch (Exception e) {
			}

			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private File testfile = null;

	/**
	 * 根据系统版本选择文件保存路径
	 */
	private String getSavePath(String fileName) {
		// Above Android 10 the log goes to the app's own external files directory; otherwise to
		// the external storage root.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

			return mContext.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;
		} else {

			return Environment.getExternalStorageDirectory().getPath() + "/" + fileName;
		}
	}


	public void writeInFile(String content) {
		// The file is created on the first call and reused after that.
		if (testfile == null) {
			testfile = new File(getSavePath("earTest.txt"));
			try {
				testfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Append mode, with a new writer for each call; each entry is preceded by a newline,
			// so the file starts with an empty line.
			BufferedWriter bw = new BufferedWriter(new FileWriter(testfile, true));
			bw.write("\n" + content);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
