@file:JvmName("MainKt")

package app.sbox.kmp.moatv

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.res.useResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import app.sbox.kmp.moatv.browse.AppViewModel

import com.sbox.chat.core.ChatClient
import com.sbox.chat.core.ChatManager
import com.sbox.chat.di.chatModules
import com.sbox.chat.di.initKoin
import com.sbox.common.core.AppServices
import com.sbox.common.core.KeyEventHandler
import com.sbox.common.player.ApiProvider

import kotlin.concurrent.thread

/**
 * exitProcessOnExit = false makes closing return from application() instead of ending the process.
 */
fun runApp() = application(exitProcessOnExit = false) {
    // 在窗口创建前于后台线程预热 JNA 加载
    remember { thread(start = true, name = "JNA-Warmup") {
        // Only UnsatisfiedLinkError is swallowed; any other error ends just this thread.
        try {
            ApiProvider.loadNative()
        } catch (e: UnsatisfiedLinkError) {
            // 原生库缺失或 JNA 初始化失败时忽略
        }
    } }
    // 获取屏幕分辨率并设置窗口大小为屏幕的75%
    val tk = java.awt.Toolkit.getDefaultToolkit()
    val screenSize = tk.screenSize
    val screenWidth = screenSize.width
    val screenHeight = screenSize.height
    // The toolkit gives the screen in logical units, which are dp; sizes are truncated: a 1920x1080
    // screen gives 1440x810 dp.
    val initialWindowWidth = (screenWidth * 0.75).toInt()
    val initialWindowHeight = (screenHeight * 0.75).toInt()
    val initialSize = DpSize(initialWindowWidth.dp, initialWindowHeight.dp)
    val state = rememberWindowState(
        position = WindowPosition.Aligned(Alignment.Center),
        size = initialSize
    )

    // Configure DI, once: a recomposition does not start it again
    remember { initKoin {
        modules(chatModules())
        // Both instances are looked up after chatModules() is passed in, then given to
        // AppViewModel together.
        val cli: ChatClient = org.koin.core.context.GlobalContext.get().get(ChatClient::class, null, null)
        val mgr: ChatManager = org.koin.core.context.GlobalContext.get().get(ChatManager::class, null, null)
        AppViewModel.init(cli, mgr)
    } }

    // Initialize services once on first composition
    LaunchedEffect(Unit) {
        // The Unit key means start() runs once, not on recomposition.
        AppServices.getInstance().start()
    }

    // Keyed on the application scope so the close handler stays the same instance.
    val close = remember(this) {
        this::exitApplication
    }
    // useResource fails if icon.jpg is not on the classpath.
    val painter = remember { BitmapPainter(useResource("icon.jpg", ::loadImageBitmap)) }
    Window(
        onCloseRequest = close,
        state = state,
        title = "MoaTV",
        icon = painter,
        onPreviewKeyEvent = { event ->
            KeyEventHandler.handle(event)
        },
        content = { App() },
    )
}

fun main(args: Array<String>) {
    runApp()
}
