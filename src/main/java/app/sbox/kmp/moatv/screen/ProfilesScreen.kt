/*
 * Renders a profiles screen with a top bar, a grid of profile cards and an overlay dialog, all
 * driven by one ProfilesViewModel. The view model's isLoading flag decides whether the dialog
 * shows: the add button sets it, dismissing clears it, and inputDialog composes nothing while it
 * is false. System back and the top-bar back button share one rule: at the root of the back stack,
 * SystemBarsController handles the root back before navigateUp runs. The grid reads a cached map
 * from MenuRepository and hands it, with the view model, to a LazyGridItemContent for each profile
 * index.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.platform.LocalFocusManager
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import java.util.HashMap
import kotlin.math.min
import app.sbox.kmp.moatv.browse.ProfilesViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.theme.AppColors
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.profilesTitle
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.ActionButton
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.SystemBarsController
import com.sbox.common.utils.TextStyles
import org.jetbrains.compose.resources.stringResource

/**
 * The default view model comes from a factory whose initializer calls newViewModel, so the
 * CreationExtras it receives are ignored.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ProfilesScreen(
    controller: NavHostController,
    viewModel: ProfilesViewModel = viewModel(factory = viewModelFactory { initializer { newViewModel(this) } }),
) {
    BackHandler { navigateBack(controller) }
    // The constant key true means the block from RefreshSuspendTask runs once when the screen
    // enters composition, and again only if the screen leaves and returns.
    LaunchedEffect(key1 = true, block = RefreshSuspendTask(viewModel))

    // Main Box to handle the layout
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Outer Column for the main content
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopBar(controller, viewModel)
            ProfilesGrid(controller, viewModel)
        }

        // Input dialog on top of the rest
        inputDialog(controller, viewModel)
    }
}

@Composable
private fun TopBar(controller: NavHostController, viewModel: ProfilesViewModel) {
    // The title Text and the full-width Row overlap in this Box, so the title stays centred while
    // the buttons sit at the edges.
    Box(
        modifier = Modifier
            .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 4.dp)
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(Res.string.profilesTitle),
            color = AppColors.pureWhiteOpaque,
            fontWeight = FontWeight.Bold,
            fontSize = TextStyles.scaledSp(20)
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            ActionButton(onClick = { navigateUpFromTopBar(controller) })
            // The weighted Spacer takes all leftover width, which pushes the add button to the far
            // right.
            Spacer(modifier = Modifier.weight(1.0f))
            IconButton(
                onClick = { showInputDialog(viewModel) },
                content = ProfilesComposables.addProfileIcon
            )
        }
    }
}

@Composable
private fun ProfilesGrid(controller: NavHostController, viewModel: ProfilesViewModel) {
    // Falls back to an empty map when the stored value is missing or not a HashMap
    val appCache: HashMap<*, *> = try {
        val value = MenuRepository.getInstance().cache.get("map").value()
        // Throwing here sends a value of the wrong type into the same catch as a failed lookup, so
        // both cases end in the empty-map fallback.
        if (value !is HashMap<*, *>) {
            throw IllegalArgumentException("Value is not of type ${HashMap::class.simpleName}: $value")
        }
        value
    } catch (e: Exception) {
        HashMap<Any?, Any?>()
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // Adaptive columns fit as many cards of at least cardWidth as the width allows. For
        // example, 1000dp with a 200dp card width gives 5 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(CardDimensions.cardWidth()),
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            content = { populateGrid(viewModel, appCache, controller, this) },
        )
    }
}

@Composable
private fun inputDialog(controller: NavHostController, viewModel: ProfilesViewModel) {
    // The composition and focus manager are read before the early return, so they are obtained on
    // every composition, even while the dialog is hidden.
    val composition = rememberLottieComposition { LoadLoaderJson().loadSpec() }
    val focusManager: FocusManager = LocalFocusManager.current
    if (!viewModel.isLoading) return
    // This sits after the early return, so the remembered list is dropped when the dialog hides
    // and rebuilt each time it reappears.
    val codeList = remember { MenuRepository.getInstance().buildCodeList() }
    val dialogWidth = CardDimensions.width
    val dialogHeight = CardDimensions.height
    // The card is sized from the smaller dimension. For example, width 300 and height 200 give 0.8
    // × 200 = 160.
    val cardSize = 0.8f * min(dialogWidth, dialogHeight)

    // UInt's companion object is a constant key, so the focus action runs once each time the
    // dialog enters composition.
    LaunchedEffect(key1 = UInt, block = RequestFocusAction(viewModel))
    // Dismissing clears isLoading, and the next composition then skips the whole dialog. Turning
    // off the platform default width lets the content choose its own size.
    Dialog(
        onDismissRequest = { hideInputDialog(viewModel) },
        properties = DialogProperties(usePlatformDefaultWidth = false),
        content = { ShowInputContent(
            viewModel, cardSize, focusManager, controller,
            codeList, composition)() }
    )
}

/**
 * The factory calls this only when no instance already exists for the owner, so configuration
 * changes reuse the same view model.
 */
private fun newViewModel(extras: CreationExtras): ProfilesViewModel {
    return ProfilesViewModel()
}

/**
 * At the root, handleRootBack runs first, but navigateUp is still called in both cases.
 */
private fun navigateBack(controller: NavHostController) {
    if (controller.previousBackStackEntry == null) SystemBarsController.getInstance().handleRootBack()
    controller.navigateUp()
}

/**
 * Follows the same root check and navigateUp order as navigateBack, for the top-bar back button.
 */
private fun navigateUpFromTopBar(controller: NavHostController) {
    if (controller.previousBackStackEntry == null) SystemBarsController.getInstance().handleRootBack()
    controller.navigateUp()
}

private fun showInputDialog(viewModel: ProfilesViewModel) {
    viewModel.isLoading = true
}

private fun hideInputDialog(viewModel: ProfilesViewModel) {
    viewModel.isLoading = false
}

private fun populateGrid(viewModel: ProfilesViewModel, appCache: HashMap<*, *>, controller: NavHostController, scope: LazyGridScope) {
    // Creates one grid cell per profile and passes its index to renderItem. The untyped cache map
    // is cast to String keys and JsonObject values for the item renderer.
    scope.items(viewModel.profiles.size, itemContent = { with(LazyGridItemContent(appCache as HashMap<String, JsonObject>, viewModel, controller)) { renderItem(it) } })
}
