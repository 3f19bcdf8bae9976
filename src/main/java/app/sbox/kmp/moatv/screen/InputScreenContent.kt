/*
 * Draws a modal input card centred over a full-screen backdrop. Tapping the backdrop clears the
 * view model's loading flag and restores the system bars. The card shows a title, the DSN from
 * SystemBarsController, a single-line field bound to viewModel.email, and a button. The keyboard's
 * Done action and the button both clear focus and then call viewModel.activateCode(). While
 * viewModel.isDialogVisible() is true, a Lottie loader fades in over the card; all state stays in
 * the view model, and this class only renders it and forwards events.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.browse.SplashViewModel
import app.sbox.kmp.moatv.theme.AppColors
import io.github.alexzhirkevich.compottie.LottieCompositionResult
import org.jetbrains.compose.resources.stringResource
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.input_title
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.SystemBarsController
import com.sbox.common.utils.TextStyles.scaledSp

/**
 * Holds the collaborators for one render: width fixes the card's width, and dataList is passed on
 * to the trailing icon content, cast to a list of JsonObject.
 */
internal class InputScreenContent(
	private val viewModel: SplashViewModel,
	private val width: Dp,
	private val focusManager: FocusManager,
	private val dataList: ArrayList<Any>,
	private val lottieResult: LottieCompositionResult
) {
	/**
	 * Reads viewModel.email, viewModel.isLoading and isDialogVisible() during composition, so the
	 * card redraws when the view model changes them.
	 */
	@Composable
	fun Content() {
		// Box stacks its children in declaration order, so the card sits above this backdrop and
		// the loader added last sits above both; indication = null keeps a backdrop tap from
		// showing a ripple.
		Box(
			modifier = Modifier
				.fillMaxSize()
				.clickable(
					interactionSource = remember { MutableInteractionSource() },
					indication = null,
				) {
					// Loading is cleared before SystemBarsController is told the input was dismissed.
					viewModel.isLoading = false
					SystemBarsController.getInstance().restore()
				},
			contentAlignment = Alignment.Center,
		) {
			// clip comes before background so the white fill follows the 15 dp rounded corners
			// rather than a square outline.
			Column(
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start,
				modifier = Modifier
					.width(width)
					.wrapContentHeight()
					.clip(RoundedCornerShape(15.dp))
					.background(AppColors.pureWhite)
					// Consumes taps so they don't reach the dismissing background
					.clickable(
						interactionSource = remember { MutableInteractionSource() },
						indication = null,
						onClick = {
						},
					),
			) {
				// The title gets a larger size (19) and bold weight, while the DSN row and field
				// text use 15.
				Text(
					stringResource(Res.string.input_title),
					modifier = Modifier
						.padding(top = 15.dp, start = 15.dp, end = 15.dp, bottom = 10.dp),
					color = AppColors.overlayDark,
					fontWeight = FontWeight.Bold,
					fontSize = scaledSp(19),
				)
				// The row is inset by 25 dp on each side, slightly more than the 20 dp of the
				// field and button below it.
				Row(
					modifier = Modifier
						.fillMaxWidth()
						.wrapContentHeight()
						.padding(
							top = 0.dp,
							start = 25.dp,
							end = 25.dp,
							bottom = 15.dp,
						),
					horizontalArrangement = Arrangement.Start,
					verticalAlignment = Alignment.Top,
				) {
					Text(
						text = "DSN : ",
						color = AppColors.overlayDark,
						fontSize = scaledSp(15),
						fontWeight = FontWeight.Medium,
					)

					// The DSN is read and upper-cased on every recomposition, so it always shows
					// the controller's current value.
					Text(
						SystemBarsController.getInstance().getDsn().uppercase(),
						color = AppColors.overlayDark,
						fontSize = scaledSp(15),
						fontWeight = FontWeight.Medium,
					)
				}

				// The field holds no text of its own: each keystroke goes to the view model, and
				// the field shows whatever email holds next.
				OutlinedTextField(
					value = viewModel.email,
					onValueChange = { newText ->
						viewModel.email = newText // Update the text field value directly
					},
					modifier = Modifier
						.focusRequester(viewModel.getFocusRequester())
						.fillMaxWidth()
						.padding(start = 20.dp, end = 20.dp, bottom = 10.dp),
					textStyle = TextStyle(
						color = AppColors.overlayDark,
						fontSize = scaledSp(15),
						fontWeight = FontWeight.Medium,
					),
					label = {
						SplashLambdas.labelLambda()
					},
					placeholder = {
					},
					trailingIcon = {
						AnimatedInputContent(this@Column, dataList as ArrayList<JsonObject>, focusManager, viewModel).renderContent()
					},
					keyboardOptions = KeyboardOptions.Default.copy(
						keyboardType = KeyboardType.Text,
						imeAction = ImeAction.Done, // Set ImeAction to 'Done' for the keyboard done action
					),
					keyboardActions = KeyboardActions(
						onDone = {
							focusManager.clearFocus() // Clears focus from the text field
							viewModel.activateCode()
						},
					),
					singleLine = true,
					colors = TextFieldDefaults.outlinedTextFieldColors(
						textColor = Color.Transparent,
						cursorColor = AppColors.infoBlue,
						focusedBorderColor = AppColors.infoBlue,
						unfocusedBorderColor = AppColors.borderDark,
					),
				)

				// The button repeats the Done path: clearing focus first lowers the keyboard
				// before activateCode() runs, so both ways of submitting behave the same.
				Button(
					onClick = {
						focusManager.clearFocus()
						viewModel.activateCode()
					},
					modifier = Modifier
						.fillMaxWidth()
						.padding(start = 20.dp, end = 20.dp, bottom = 15.dp),
					colors = ButtonDefaults.buttonColors(
						backgroundColor = AppColors.infoBlue,
					),
				) {
					// The button content passes its RowScope (this) to the shared label lambda.
					SplashLambdas.okTextLambda(this)
				}
			}
			// The loader fades in and out instead of appearing at once; visibility follows
			// isDialogVisible(), not the isLoading flag that the backdrop tap clears.
			AnimatedVisibility(
				visible = viewModel.isDialogVisible(),
				enter = fadeIn(),
				exit = fadeOut(),
			) {
				// The AnimatedVisibility scope is handed to LottieContent along with the
				// composition result from the constructor.
				LottieLoaderContent(lottieResult).LottieContent(this)
			}
		}
	}
}
