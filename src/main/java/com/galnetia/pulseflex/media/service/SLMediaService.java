/*
 * Singleton that plays a playlist through the player obtained by binding MediaService, and the
 * player stays null until onServiceConnected runs. play and playControl (re)start a one-second
 * timer that reports position and duration to the progress listener. next and pre step through the
 * list with wraparound, and CompleteListener picks the next track according to the mode, which
 * setMode cycles.
 */
package com.galnetia.pulseflex.media.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.galnetia.pulseflex.models.ItemMusic;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SLMediaService {

    private static final String TAG = SLMediaService.class.getSimpleName();

    /**
     * Read only in CompleteListener; setMode advances it in the order 1, 2, 3, 1.
     */
    private int mode = MODE_ORDER_CYCLE;
    private static final int MODE_ORDER_CYCLE = 1;//顺序循环
    private static final int MODE_SINGLE_CYCLE = 2;//单曲循环
    private static final int MODE_RANDOM = 3; // 随机模式

    private List<ItemMusic> musics;
    private Connection connection;
    /**
     * Index into musics, set by setMusics and moved by next, pre and random completion.
     */
    private int current;
    /**
     * Null until the service connection delivers the bound player.
     */
    private IMediaPlayer player;//调用IMediaPlayer里面的接口方法

    private ProgressListener mProgressListener;
    /**
     * Cancelled and replaced on every play or playControl, and set to null by unbindService.
     */
    private Timer timer=new Timer();

    private static SLMediaService instance;

    private SLMediaService(){
        connection = new Connection();
    }

    public static synchronized SLMediaService getInstance(){
        if (instance == null){
            instance = new SLMediaService();
        }
        return instance;
    }

    /**
     * Keeps the list reference and the index as given; neither is checked here.
     */
    public void setMusics(List<ItemMusic> musicsList , int index){
        musics = musicsList;
        current = index;
    }


    public void bindService(Context context) {  //初始化获取media service,并设置监听器
        Intent intent=new Intent(context, MediaService.class);
        // BIND_AUTO_CREATE starts the service if needed; the player arrives later, asynchronously,
        // in Connection.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        context.unbindService(connection);
    }

    public void setProgressListener(ProgressListener progressListener){
        this.mProgressListener = progressListener;
    }

    /**
     * A null url skips loading and only restarts the progress timer. An IOException is printed and
     * the timer still starts.
     */
    public void play(String url){
        if (url != null){
            try {
                player.setDataSource(url);
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A cancelled Timer cannot be rescheduled, so a new one is made and only one progress task
        // ticks at a time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Starts at once and repeats every 1000 ms on the timer's own thread, so the listener is
        // called off the main thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int duration=player.getDuration();
                int curPosition=player.getCurrentPosition();
                if (mProgressListener != null){
                    mProgressListener.onProgress(curPosition,duration);
                }
            }
        }, 0, 1000);
    }

    public void playControl(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Toggles: a playing player is paused, and any other player is started.
        if(player!=null&&player.isPlaying()){
            pause();
        } else if(player!=null){
            player.start();
        }

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int duration=player.getDuration();
                int curPosition=player.getCurrentPosition();
                if (mProgressListener != null){
                    mProgressListener.onProgress(curPosition,duration);
                }
            }
        }, 0, 1000);
    }


    public void pause(){
        try {
            player.pause();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int position){
        player.seekTo(position);
    }

    public void next() {
        if (musics != null) {
            if(player.isPlaying()){
                player.stop();
                player.release();
            }
            int num = musics.size();
            // Wraps to the start. With 3 tracks and current 2, current becomes 3 and then resets
            // to 0. With an empty list get(0) throws.
            current++;
            if(current == num || current > num){
                current = 0;
            }

            ItemMusic itemMusic = musics.get(current);
            String url = itemMusic.getMusicInfo().getUrl();

            try {
                player.setDataSource(url);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.start();
        }
    }

    public void pre() {
        if (musics != null) {
            if(player.isPlaying()){
                player.stop();
                player.release();
            }

            int num = musics.size();
            current--;
            // Wraps to the end. With 3 tracks and current 0, current becomes -1 and then 2.
            if(current < 0){
                current = num - 1;
            }

            ItemMusic itemMusic = musics.get(current);
            String url = itemMusic.getMusicInfo().getUrl();

            try {
                player.setDataSource(url);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.start();
        }
    }

    public void setMode() {
          switch (mode){
              case MODE_ORDER_CYCLE:
                  mode = MODE_SINGLE_CYCLE;
                  break;

              case MODE_SINGLE_CYCLE:
                  mode = MODE_RANDOM;
                  break;

              case MODE_RANDOM:
                  mode = MODE_ORDER_CYCLE;
                  break;
              default:
                  break;
          }
    }


    /**
     * Called when a track finishes. Order mode advances with next, single mode replays the current
     * track, and random mode plays a random index.
     */
    class CompleteListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mode == MODE_ORDER_CYCLE){
                next();
            }else if(mode == MODE_SINGLE_CYCLE){
                ItemMusic itemMusic=musics.get(current);
                String url=itemMusic.getMusicInfo().getUrl();
                play(url);
            }else if(mode == MODE_RANDOM){
                int size = musics.size();
                // The index is uniform in [0, size) and may repeat the track just played.
                current = new Random().nextInt(size);

                ItemMusic itemMusic=musics.get(current);
                String url=itemMusic.getMusicInfo().getUrl();
                play(url);
            }
        }
    }


    private class Connection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SLLog.w(TAG, "bind player service success ..." + name.getPackageName());
            if (service!=null){
                // The cast holds only because the binder comes from MediaService in the same
                // process.
                MediaService.MyBinder binder=(MediaService.MyBinder)service;
                player=binder.getPlayer();

                // The completion listener is set on every connection, so mode handling follows the
                // new player.
                player.setCompleteListener(new SLMediaService.CompleteListener());

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; player keeps its last value after a disconnect.
            SLLog.e(TAG, "bind player service failure .. ." + name.getPackageName());
        }
    }

    public interface ProgressListener{
        void onProgress(int curPosition,int duration);
    }

}
