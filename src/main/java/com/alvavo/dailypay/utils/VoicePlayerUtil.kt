/*
 * Announces incoming payments as speech through a cloud text-to-speech synthesizer, with a
 * vibration and a temporary volume boost. initPlayer must run first: it stores the context and
 * builds the synthesizer, and later calls dereference the context with !!. Each payment passes
 * orderNoUsed, which drops repeats seen within five hours, and then goes into a FIFO queue.
 * executeQueue starts speech only when isFirst or the 20-second window allows, and the listener's
 * onCompleted chains the next queued message. All state lives in this singleton's fields, shared
 * by every caller.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import com.blankj.utilcode.util.StringUtils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.OrderNoUsedBean
import com.alvavo.dailypay.common.UserProperties
import java.util.LinkedList
import java.util.Queue

object VoicePlayerUtil {
    private var context: Context? = null
    private var vibrator: Vibrator? = null
    private var audioManager: AudioManager? = null// 获取系统的音频管理，用于调整音量
    private var currentVolume: Int = 0
    /**
     * Messages wait here in arrival order; executeQueue and onCompleted are the only consumers,
     * each taking the head with poll.
     */
    private var voiceMsgQueue: Queue<String> = LinkedList()//消息队列
    /**
     * True means the next executeQueue call may play at once. executeQueue flips it, and
     * onCompleted sets it back to true when the queue drains or speech fails.
     */
    private var isFirst: Boolean = true//播放第一条是否

    // 语音合成对象
    private var mTts: SpeechSynthesizer? = null

    // 缓冲进度
    private var mPercentForBuffering = 0

    // 播放进度
    private var mPercentForPlaying = 0

    /**
     * Set in playVoice when speech starts, in milliseconds; 0 means nothing has played yet.
     */
    private var lastSpeakerTime: Long = 0  //最后一次语音播放时间

    /**
     * Each entry pairs an order number with the time it was accepted. An entry is replaced only
     * when the same order number comes back after the window.
     */
    private var orderNoUsedList: MutableList<OrderNoUsedBean> = mutableListOf<OrderNoUsedBean>();

    fun initPlayer(mContext: Context) {
        context = mContext
        initVoice()
    }

    fun orderNoUsed(orderNo: String): Boolean {
        if (!orderNoUsedList.any()) {
            orderNoUsedList.add(OrderNoUsedBean(orderNo, System.currentTimeMillis()))
            return false
        }

        //订单存在并且未超过5小时
        if (orderNoUsedList.any() { it.orderNo == orderNo }) {
            var item = orderNoUsedList.first { it.orderNo == orderNo }
            // The window is 1000*60*60*5 = 18,000,000 ms. An order seen 4 hours ago returns true
            // and is not announced. One seen 6 hours ago is removed and re-added with the current
            // time.
            if (item.printTime + 1000 * 60 * 60 * 5 > System.currentTimeMillis()) {
                return true
            } else {
                orderNoUsedList.remove(item)
            }
        }
        orderNoUsedList.add(OrderNoUsedBean(orderNo, System.currentTimeMillis()))
        return false
    }

    //添加语音消息内容
    fun insertQueue(msg: String) {
        // With sound reminders off the message is dropped entirely: no vibration and no queueing.
        if (!UserProperties.getInstance().isSoundRemindOpen) {
            return
        }

        //振动
        vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val pattern = longArrayOf(100, 400, 100, 400) // 停止 开启 停止 开启
        vibrator?.vibrate(pattern, -1)           //-1 不重复 非-1为从pattern的指定下标开始重复
        voiceMsgQueue.offer(msg)
        executeQueue()
    }

    //添加语音消息内容
    fun insertQueue(orderNo: String, money: String) {
        // The repeat check runs before the sound setting is read, so an order is recorded as seen
        // even when nothing is announced.
        if (orderNoUsed(orderNo)) {
            Log.i("mqtt voice", "$orderNo 已存在")
            return;
        }

        val msg: String = StringUtils.getString(R.string.app_name) + "收款" + money + "元"
        insertQueue(msg)
    }

    //尝试播放
    fun executeQueue() {
        if (voiceMsgQueue.isEmpty()) {
            return
        }
        //队列中数据，超过20秒继续语音，否则放弃
        var abardon =
            lastSpeakerTime <= 0 || lastSpeakerTime + 20000 < System.currentTimeMillis();
        // abardon is true before any speech or when the last speech started more than 20,000 ms
        // ago. For example, with isFirst false and a start 5 s ago, the message stays queued until
        // onCompleted polls it.
        if (isFirst || abardon) {
            //获取第一条播放
            playVoice(voiceMsgQueue.poll())
            // The flag is toggled rather than cleared, so playing while isFirst is false sets it
            // back to true.
            isFirst = !isFirst
        }
    }

    //播放语音
    fun playVoice(msg: String?) {
        // The time is taken at start, so the 20-second window counts from the start of speech, not
        // its end. Before initPlayer, mTts is null and the safe call skips speaking while the time
        // is still updated.
        lastSpeakerTime = System.currentTimeMillis()
        mTts?.startSpeaking(msg, mTtsListener)
    }

    // 初始化合成引擎
    private fun initVoice() {
        // 获取系统的音频管理，用于调整音量
        audioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // 获取当前系统的音量
        currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        // 初始化语音合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, object : InitListener {
            override fun onInit(p0: Int) {
                Log.i("test", "mCode = " + p0)
            }
        })

        // 使用云端合成引擎
        mTts?.setParameter("engine_type", "cloud")
        mTts?.setParameter("voice_name", "xiaoyan")
        // 设置合成语速
        mTts?.setParameter("speed", "50")
        // 设置合成音调
        mTts?.setParameter("pitch", "50")
        //设置合成音量
        mTts?.setParameter("volume", "100")

        //设置播放器音频流类型
        mTts?.setParameter("stream_type", "3")
    }

    // 合成回调监听。
    private var mTtsListener: SynthesizerListener = object : SynthesizerListener {
        // The current volume is saved before the stream is raised to its maximum, so onCompleted
        // can restore it; saving afterwards would restore the maximum.
        override fun onSpeakBegin() {
            Log.i("test", "onSpeakBegin")
            // 保存当前的音量到全局的变量里
            currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC);

            // 设置成最大值
            audioManager!!.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_PLAY_SOUND
            );
        }

        override fun onSpeakPaused() {
            Log.i("test", "onSpeakPaused")
        }

        override fun onSpeakResumed() {
            Log.i("test", "onSpeakResumed")
        }

        override fun onBufferProgress(
            percent: Int,
            beginPos: Int,
            endPos: Int,
            info: String
        ) {
            // 合成进度
            mPercentForBuffering = percent
            Log.i("test", "onBufferProgress")
        }

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
            // 播放进度
            mPercentForPlaying = percent
        }

        override fun onCompleted(error: SpeechError?) {
            try {
                // Volume is restored first on every completion, success or error.
                audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
                Log.i("test", "onCompleted" + error)
                if (error == null) {
                    // On success the next queued message starts straight away, which keeps
                    // playback one message at a time. An empty queue resets isFirst so the next
                    // insert plays immediately.
                    if (!voiceMsgQueue.isEmpty()) {
                        playVoice(voiceMsgQueue.poll())
                    } else {
                        run { isFirst = true }
                    }

                } else {
                    // After an error the remaining queue is not played here; it waits until
                    // another executeQueue call.
                    isFirst = true
                    Log.i("test", error.getPlainDescription(true))
                }
            } catch (ex: Exception) {
                Log.i("test", "ex :$ex")
                // Any exception, such as the !! on a null audioManager, also resets isFirst so
                // later messages are not held back.
                isFirst = true
            }
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle) {
            Log.i("test", "onEvent")
        }
    }

}
