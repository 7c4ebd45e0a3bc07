/*
 * Runs a foreground screen-capture service controlled by a floating bubble. onStartCommand turns
 * the user's capture consent into one MediaProjection and adds the bubble. Each tap flips
 * isScanning, repaints the bubble, and either builds an ImageReader-backed virtual display with a
 * polling coroutine or tears both down. The coroutine takes the newest frame every
 * FRAME_INTERVAL_MS and runs it through an analyzer built once from the repository's list. It
 * marks matches as caught in PokedexStorage. onDestroy releases capture, bubble, projection and
 * scope in that order.
 */
package com.example.pokemongotracker.scanner

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import com.example.pokemongotracker.R
import com.example.pokemongotracker.data.DefaultDataRepository
import com.example.pokemongotracker.data.PokedexStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Foreground service of the floating scanner: a bubble over other apps switches scanning on (green)
 * and off (red); while on, screen frames go through PokedexScreenAnalyzer and every released
 * Pokémon read as caught is stored in pokedex_prefs. A long press on the bubble ends the service.
 */
class FloatingScannerService : Service() {
    /**
     * Everything runs on the main thread, where the bubble's click handlers also run, so the
     * capture fields are touched from one thread only. SupervisorJob lets a failed scan job end
     * without cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var bubble: TextView? = null
    private var projection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var imageReader: ImageReader? = null
    private var scanJob: Job? = null
    /**
     * Kept across scan sessions, so the lookup maps are built only on the first scan.
     */
    private var analyzer: PokedexScreenAnalyzer? = null
    private var isScanning = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Promotes the service to foreground with the media-projection type before
        // getMediaProjection is called, since obtaining the projection needs that.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        )
        val data = intent?.let { IntentCompat.getParcelableExtra(it, EXTRA_DATA, Intent::class.java) }
        // Only the first start that carries consent data creates the projection. Later start
        // commands reuse it and only make sure the bubble exists.
        if (projection == null && data != null) {
            projection = (getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
                .getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), data)
                ?.apply {
                    // Once the projection is stopped no more frames can be captured, so the whole
                    // service ends.
                    registerCallback(object : MediaProjection.Callback() {
                        override fun onStop() = stopSelf()
                    }, Handler(mainLooper))
                }
        }
        if (bubble == null) showBubble()
        // The service is not restarted after being killed, because the consent data needed to
        // rebuild the projection would be gone.
        return START_NOT_STICKY
    }

    private fun showBubble() {
        // 56 dp converted to pixels, e.g. density 2.75 gives 154 px.
        val size = (56 * resources.displayMetrics.density).toInt()
        // FLAG_NOT_FOCUSABLE lets key input reach the app beneath. The bubble sits at the right
        // edge, centred vertically.
        val params = WindowManager.LayoutParams(
            size, size,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }
        bubble = TextView(this).apply {
            text = "📸"
            textSize = 22f
            gravity = Gravity.CENTER
            contentDescription = "Balão do scanner"
            setOnClickListener { toggleScanning() }
            // Returning true consumes the long press so it is not also handled as a tap.
            setOnLongClickListener { stopSelf(); true }
        }
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(bubble, params)
        paintBubble()
    }

    /**
     * A fresh oval is made on each call: green while scanning, red while idle.
     */
    private fun paintBubble() {
        bubble?.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (isScanning) COLOR_SCANNING else COLOR_IDLE)
        }
    }

    private fun toggleScanning() {
        // The flag changes first, so the colour and the start-or-stop choice both follow the new
        // state.
        isScanning = !isScanning
        paintBubble()
        if (isScanning) startCapture() else stopCapture()
    }

    private fun startCapture() {
        val currentProjection = projection ?: return
        val metrics = resources.displayMetrics
        // Frames are screen-sized RGBA. Two buffers let acquireLatestImage skip an older frame
        // while a newer one waits.
        val reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2)
        imageReader = reader
        // Mirrors the screen into the reader's surface at the screen's size and density, so frame
        // pixels map one-to-one to screen pixels.
        virtualDisplay = currentProjection.createVirtualDisplay(
            "pokedex-scanner", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, null
        )
        scanJob = scope.launch {
            // Built inside the coroutine because buildAnalyzer suspends until the Pokédex list is
            // available.
            val frameAnalyzer = analyzer ?: buildAnalyzer().also { analyzer = it }
            val storage = PokedexStorage(this@FloatingScannerService)
            while (isActive) {
                // The delay comes first, so the first frame is read FRAME_INTERVAL_MS after the
                // tap.
                delay(FRAME_INTERVAL_MS)
                // acquireLatestImage returns null when no new frame has arrived, and the loop then
                // skips to the next round. The use block closes the Image so the reader's buffer
                // is freed.
                val bitmap = reader.acquireLatestImage()?.use { it.toBitmap() } ?: continue
                // Only entries read as both released and caught are written. Nothing is ever
                // marked as not caught here.
                frameAnalyzer.analyzeFrame(bitmap)
                    .filter { it.isReleased && it.isCaught }
                    .forEach { storage.setCaught(it.formId, true) }
                bitmap.recycle()
            }
        }
    }

    private suspend fun buildAnalyzer(): PokedexScreenAnalyzer {
        // Waits for the first non-empty emission, so a scan started before the Pokédex has loaded
        // just waits.
        val infos = DefaultDataRepository.getInstance(this).pokemonList.first { it.isNotEmpty() }
            .map { DexPokemonInfo(it.dexNr, it.formId, it.names.english, it.isReleased) }
        // The list is sorted by dex number then form, so each number keeps its first (base) form.
        return PokedexScreenAnalyzer(
            infos.distinctBy { it.dexNr }.associateBy { it.dexNr },
            infos.associateBy { it.name.lowercase() }
        )
    }

    /**
     * Cancels the loop before closing the reader it polls. Each field is nulled so the next start
     * builds fresh objects.
     */
    private fun stopCapture() {
        scanJob?.cancel()
        scanJob = null
        virtualDisplay?.release()
        virtualDisplay = null
        imageReader?.close()
        imageReader = null
    }

    override fun onDestroy() {
        stopCapture()
        bubble?.let { (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it) }
        bubble = null
        // Ends screen capture for good; scanning again needs a new start with fresh consent.
        projection?.stop()
        projection = null
        // Cancelled last, which also ends a scan job still suspended in buildAnalyzer.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Low importance keeps this ongoing notification silent.
     */
    private fun buildNotification(): Notification {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Scanner flutuante", NotificationManager.IMPORTANCE_LOW)
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle("Scanner da Pokédex ativo")
            .setContentText("Toque no balão para escanear; segure-o para encerrar.")
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "floating_scanner"
        private const val NOTIFICATION_ID = 1001
        private const val EXTRA_RESULT_CODE = "result_code"
        private const val EXTRA_DATA = "projection_data"
        private const val FRAME_INTERVAL_MS = 1200L
        const val COLOR_SCANNING = 0xFF43A047.toInt()
        const val COLOR_IDLE = 0xFFE53935.toInt()

        /** Starts the service with the screen-capture consent the user just gave. */
        fun start(context: Context, resultCode: Int, data: Intent) {
            // The consent result code and data travel as extras and are read back in
            // onStartCommand.
            ContextCompat.startForegroundService(
                context,
                Intent(context, FloatingScannerService::class.java)
                    .putExtra(EXTRA_RESULT_CODE, resultCode)
                    .putExtra(EXTRA_DATA, data)
            )
        }

        /** Copies an RGBA_8888 frame, whose rows may be padded, into a Bitmap of the screen's size. */
        private fun Image.toBitmap(): Bitmap {
            val plane = planes[0]
            // Extra bytes per row beyond the visible pixels, e.g. width 1080 with pixelStride 4
            // and rowStride 4352 gives 32.
            val rowPadding = plane.rowStride - plane.pixelStride * width
            // Widened by the padding in pixels (32 / 4 = 8, so 1088 wide) so its row layout
            // matches the buffer and copyPixelsFromBuffer reads it directly.
            val padded = Bitmap.createBitmap(width + rowPadding / plane.pixelStride, height, Bitmap.Config.ARGB_8888)
            padded.copyPixelsFromBuffer(plane.buffer)
            // Crops back to the real width, dropping the padding columns.
            return Bitmap.createBitmap(padded, 0, 0, width, height)
        }
    }
}
