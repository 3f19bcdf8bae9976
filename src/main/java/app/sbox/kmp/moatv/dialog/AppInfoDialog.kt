/*
 * Shows the app's info sheet, anchored to the bottom over a dimmed full-screen backdrop, while
 * state.visible is true. Tapping the backdrop, pressing back and tapping the close button each
 * hide the sheet the same way: they clear visible and then call onDismiss. All three are blocked
 * while the config flag "mustUpdate" reads true. The header also has a button that opens the
 * config "path" through SystemBarsController, followed by the logo and app name, and then a list
 * that renders AppInfoItem content.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sbox.common.ui.ActionButton
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.SystemBarsController
import com.sbox.common.utils.TextStyles.scaledSp
import app.sbox.kmp.moatv.theme.AppColors
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.app_name
import moatv.composeapp.generated.resources.logo
import moatv.composeapp.generated.resources.open_path
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import kotlin.math.min

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AppInfoDialog(state : AppInfoState) {
	// Returning before any content is emitted means nothing is drawn and no back handler is
	// registered while the dialog is hidden.
	if (!state.visible) return
	// The sheet takes the smaller of the two card dimensions, so a width of 400 and a height of
	// 300 give a 300.dp wide sheet.
	val width =  min(CardDimensions.width, CardDimensions.height).dp
	Box(
		modifier = Modifier
			.fillMaxSize()
			.background(Color.Black.copy(alpha = 0.8f))
			.clickable(
				interactionSource = remember { MutableInteractionSource() },
				indication = null
			) {
				// A tap on the dimmed area outside the sheet dismisses it. Visible is cleared
				// before onDismiss runs, so the callback already sees the dialog hidden.
				if(!state.config.get("mustUpdate").asBoolean(false)){state.visible = false;state.onDismiss()}
			},
		contentAlignment = Alignment.BottomCenter
	) {
		// This handler is registered only while the dialog is composed, so back presses reach
		// other handlers once the dialog is hidden.
		BackHandler {
			if(!state.config.get("mustUpdate").asBoolean(false)){state.visible = false;state.onDismiss()}
		} // back does nothing while an update is mandatory
		Column(
			modifier = Modifier
				.width(width)
				.clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
				.background(AppColors.backgroundDark)
				// consumes clicks so they don't reach the backdrop
				.clickable(
					interactionSource = remember { MutableInteractionSource() },
					indication = null
				) { ignoreClick() },
			horizontalAlignment = Alignment.CenterHorizontally,
			verticalArrangement = Arrangement.Center
		) {
			Row(
				modifier = Modifier
					.fillMaxWidth()
					.padding(horizontal = 16.dp)
					.padding(top = 16.dp, bottom = 8.dp),
				verticalAlignment = Alignment.CenterVertically
			) {
				// The close button is left out entirely when an update is mandatory, which leaves
				// only the open-path button in the header.
				if(!state.config.get("mustUpdate").asBoolean(false)){
				(ActionButton {state.visible = false;state.onDismiss()})
				}

				// The weighted spacer takes up the leftover width, so the open-path button stays
				// at the right edge whether or not the close button is shown.
				Spacer(modifier = Modifier.weight(1f))
				Box(
					modifier = Modifier
						.clip(CircleShape)
						.background(AppColors.infoBlue)
						.clickable { 	try {
							// A "path" entry that is not a string throws when read. That
							// error is swallowed like any failure from open, so the tap silently
							// does nothing.
							SystemBarsController.getInstance().open(state.config.get("path").asString())
						} catch (ignored: Exception) {} }
				) {
					Text(
						text = stringResource(Res.string.open_path),
						modifier = Modifier.padding(10.dp),
						color = AppColors.textWhiteMuted,
						fontWeight = FontWeight.Bold,
						fontSize = scaledSp(15)
					)
				}
			}
			// The logo row aligns its children to the bottom, so the app name sits on the logo's
			// baseline edge rather than centred against the 60.dp image.
			Row(
				modifier = Modifier
					.fillMaxWidth()
					.padding(horizontal = 30.dp, vertical = 10.dp),
				verticalAlignment = Alignment.Bottom,
			) {
				Image(
					painter = painterResource(Res.drawable.logo),
					contentDescription = "Logo",
					modifier = Modifier.size(60.dp),
					contentScale = ContentScale.Crop
				)
				Spacer(modifier = Modifier.width(10.dp))
				Text(
					text = stringResource(Res.string.app_name),
					color = AppColors.pureWhiteOpaque,
					fontSize = scaledSp(25),
					fontWeight = FontWeight.Bold
				)
			}
			// App Info
			LazyColumn(
				modifier =
					Modifier
						.fillMaxWidth()
						.padding(horizontal = 30.dp, vertical = 10.dp),
			) {

				item {
					// The list has exactly one item. AppInfoItem is built from the same state, and
					// its Content runs inside that receiver.
					with(AppInfoItem(state)) { Content() }
				}
			}
		}
	}
}

/**
 * With no body, a tap on the sheet is consumed by its clickable and has no other effect.
 */
private fun ignoreClick() {
}
