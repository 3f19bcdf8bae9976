/*
 * Shows a splash screen that starts device activation once, checks activation again each time the
 * view model's activation code changes, and then either loads the menu and goes home or asks the
 * view model to register the device. Behind that it draws a looping wave animation driven by a
 * linear 0-to-1 progress value. On top of it, showInput draws an activation dialog while
 * viewModel.isLoading is true, with up to five QR codes built from MenuRepository's code list, a
 * text code from viewModel.email and an input section. Both composables read and write the same
 * SplashViewModel state, and that state decides what gets composed.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.waveImage
import app.sbox.kmp.moatv.browse.SplashViewModel
import app.sbox.kmp.moatv.navigation.HomeRoute
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.ui.AnimationState
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.SystemBarsController
import io.github.alexzhirkevich.compottie.Compottie
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import io.github.alexzhirkevich.compottie.rememberLottiePainter
import kotlin.math.min
import org.jetbrains.compose.resources.painterResource

@Composable
fun Splash(
    navController: NavHostController,
    viewModel: SplashViewModel = viewModel {
        // The default view model comes from the viewModel factory lambda, so it is kept by the
        // current ViewModelStoreOwner and reused across recompositions rather than rebuilt each
        // time.
        SplashViewModel()
    }
) {


    // The key true never changes, so reassignCode runs once when Splash enters composition and not
    // again on recomposition.
    LaunchedEffect(true) {
        viewModel.reassignCode()
    }


    // This value is the key of the next effect, so a new code cancels any running check and starts
    // a fresh one.
    val code = viewModel.activationCode


    LaunchedEffect(code) {
        // Check the activation state whenever the code changes
        viewModel.checkDeviceActivated(navController) { isActivated ->

            if (isActivated) {
                // The loader lambda asks the repository for the "default" menu list, and loading
                // is started before navigation within the same callback.
                viewModel.loadMenuList {
                    MenuRepository.getInstance().getMenuList("default")
                }
                navController.navigate(HomeRoute.route) {
                    // popUpTo with inclusive removes the "splash" entry itself, so Back from home
                    // does not return here; this depends on the splash destination being
                    // registered under the route "splash".
                    popUpTo("splash") { inclusive = true }
                }
                return@checkDeviceActivated
            }
            else{
                // Registration is requested only when the check reports the device as not
                // activated, with maxRetries 1 and delaySeconds 1 handed to the view model.
                viewModel.addDeviceWithRetry(maxRetries = 1, delaySeconds = 1)
            }

        }
    }



    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        // Smooth looping water-like wave animation
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val infiniteTransition = rememberInfiniteTransition(label = "waveLoop")
            // Progress rises linearly from 0 to 1 over 4000 ms and then jumps back to 0 because of
            // Restart; at 1000 ms it is 0.25, and at 3000 ms it is 0.75.
            val waveProgress by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = 4000,
                        easing = LinearEasing
                    ),
                    repeatMode = RepeatMode.Restart
                ),
                label = "waveProgress"
            )

            // The wave image, the animated progress and fixed tuning values are passed together
            // into AnimationState at a fixed 270 dp size.
            AnimationState(
                modifier = Modifier.size(270.dp),
                backgroundImage = painterResource(Res.drawable.waveImage),
                scrollProgress = waveProgress,
                transitionDuration = 0.1f,
                buttonContainInterval = 0.8f
            )
        }

        // Placed after the animation inside the Box so the dialog is composed above it; showInput
        // itself returns early unless isLoading is true.
        showInput(navController, viewModel)

    }
}

// Activation dialog, shown only while the view model reports loading
@Composable
private fun showInput(navController: NavHostController, viewModel: SplashViewModel) {
    // The composition is parsed from an embedded JSON string inside remember, so it is not parsed
    // again on each recomposition.
    val composition by rememberLottieComposition {
        LottieCompositionSpec.JsonString(
            CloudflareLoadingAnimation.json
        )
    }

    val focusManager = LocalFocusManager.current
    // The result is kept without the by delegate, so the whole result object goes to
    // InputScreenContent rather than the unwrapped composition.
    val loaderResult = rememberLottieComposition { LoadLoaderJson().loadSpec() }

    // Both Lottie compositions are remembered before this return, so they stay cached while the
    // dialog is hidden and are reused when it shows again.
    if (!viewModel.isLoading) {
        return
    }

    // Because this sits after the early return, the list is dropped when isLoading turns false and
    // built again the next time the dialog branch is composed.
    val codeList = remember { MenuRepository.getInstance().buildCodeList() }
    // Get screen dimensions in dp
    val screenWidth = CardDimensions.width
    val screenHeight = CardDimensions.height
    // The card dimensions are read as dp values. For example, a width of 960 and a height of 540
    // give min 540, so the dialog is 432 dp wide.
    val customDialogWidth = (min(screenWidth, screenHeight).dp * 0.8f)

    // UInt here is the constant companion object, so the effect runs once each time this branch
    // enters composition. It waits 80 ms before setting the flag and starting the focus action in
    // this coroutine's scope, which is cancelled when the dialog leaves composition.
    LaunchedEffect(UInt) {
        kotlinx.coroutines.delay(80)
        viewModel.isLoading = true
        FocusRequestAction(viewModel).runInScope(this)
    }
    // usePlatformDefaultWidth false lets customDialogWidth take effect. Dismissing clears
    // isLoading, which removes the dialog on the next composition, and it also restores the system
    // bars.
    Dialog(
        onDismissRequest = {
            viewModel.isLoading = false
            SystemBarsController.getInstance().restore()
        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        )
    ) {

        Box(
            modifier = Modifier
                .width(customDialogWidth)
                .wrapContentHeight()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF0F172A).copy(alpha = 0.95f))
                .border(
                    width = 3.dp,
                    color = Color.Cyan,
                    shape = RoundedCornerShape(16.dp)
                )
                .padding(32.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = rememberLottiePainter(
                        composition = composition,
                        iterations = Compottie.IterateForever
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(100.dp)
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "Scan the QR Code",
                    style = MaterialTheme.typography.h5.copy(
                        color = Color.White,
                    ),
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth(0.8f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {

                    // Shows at most the first five entries of codeList, one QR code each.
                    // The labels run from Step 1 to Step 5.
                    repeat(minOf(5, codeList.size)) { index ->
                        Column(
                            modifier = Modifier
                                .wrapContentWidth()
                                .wrapContentHeight(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                color = Color.White,
                                text = "Step ${index + 1}"
                            )
                            Spacer(Modifier.height(4.dp))
                            ActionQRCodeUsingEngine(
                                shapeType = "Rounded",
                                data = codeList[index].get("code").asString(""),
                                size = 72.dp
                            ) {

                            }
                        }
                    }
                }
                Text(
                    text = "Or you can use this code",
                    style = MaterialTheme.typography.h5.copy(
                        color = Color.White,
                    ),
                )
                // The view model's email value is shown as the text alternative to scanning.
                Text(
                    text = viewModel.email,
                    style = MaterialTheme.typography.h5.copy(
                        color = Color(0xFF7FFFD4),
                    ),
                )
                // A new InputScreenContent is built on each recomposition and its Content is
                // called at once. It receives the same view model, dialog width, focus manager,
                // code list and loader result that this dialog uses.
                InputScreenContent(viewModel, customDialogWidth, focusManager, codeList as ArrayList<Any>, loaderResult).Content()
            }
        }

    }
}

