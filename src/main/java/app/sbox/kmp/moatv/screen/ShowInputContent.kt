/*
 * Shows a centred white card for entering a code over a full-screen tap area. The card holds a
 * title, the device's DSN value, a single-line text field bound to viewModel.code, and an OK
 * button. Both the OK button and the keyboard's Done key clear focus and then call
 * viewModel.activateCode with the nav controller. A tap outside the card sets viewModel.isLoading
 * to false, and a Lottie loader fades in over everything while viewModel.isDialogVisible is true.
 * Callers build an instance and call it like a composable function, which reaches invoke().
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
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.theme.AppColors
import app.sbox.kmp.moatv.browse.ProfilesViewModel
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.showInputTitle
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.SystemBarsController
import com.sbox.common.utils.TextStyles
import io.github.alexzhirkevich.compottie.LottieCompositionResult
import org.jetbrains.compose.resources.stringResource

/**
 * The constructor values are only passed on. width becomes the card width in dp, items and
 * focusManager go to the text field's trailing InputBarContent, navController goes to
 * activateCode, and lottieResult goes to the loader.
 */
class ShowInputContent(
    private val viewModel: ProfilesViewModel,
    private val width: Float,
    private val focusManager: FocusManager,
    private val navController: NavHostController,
    val items: ArrayList<JsonObject>,
    private val lottieResult: LottieCompositionResult
) {

    /**
     * Reads viewModel.code, viewModel.isDialogVisible and viewModel.codeFocusRequester, so the dialog
     * follows the view model's state.
     */
    @Composable
    operator fun invoke() {
        // Full-screen backdrop: a tap anywhere outside the dialog hides it by clearing
        // isLoading. The click has no indication, so no ripple covers the screen.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { hideInput(viewModel) },
            contentAlignment = Alignment.Center
        ) {

            // The card has a fixed width from the constructor and a height that wraps its content.
            // clip comes before background so the white fill follows the 15dp rounded corners. The
            // trailing InputBarContent is given this column's scope, not the text field's.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .width(width.dp)
                    .wrapContentHeight()
                    .clip(RoundedCornerShape(15.dp))
                    .background(AppColors.pureWhite)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { doNothing() }
            ) {
                // The title is the only text taken from string resources. The field label and the
                // OK button use literal strings.
                Text(
                    text = stringResource(Res.string.showInputTitle),
                    modifier = Modifier
                        .padding(start = 15.dp, top = 15.dp, end = 15.dp, bottom = 10.dp),
                    fontSize = TextStyles.scaledSp(19),
                    fontWeight = FontWeight.Bold,
                    color = AppColors.primaryPurple
                )
                // The 25dp side inset is wider than the 20dp used by the field and the button, so
                // the DSN line sits slightly inside them.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = 25.dp, end = 25.dp, bottom = 15.dp)
                ) {
                    // This fixed label and the value after it are two Text elements in one row, so
                    // they share a baseline row and keep the same size and weight.
                    Text(
                        text = "DSN : ",
                        fontSize = TextStyles.scaledSp(15),
                        fontWeight = FontWeight.Medium,
                        color = AppColors.primaryPurple
                    )
                    // uppercase() changes only the displayed id. The stored serial keeps
                    // its own case.
                    Text(
                        text = SystemBarsController.getInstance().getDsn().uppercase(),
                        fontSize = TextStyles.scaledSp(15),
                        fontWeight = FontWeight.Medium,
                        color = AppColors.primaryPurple
                    )
                }

                // Controlled field: it shows viewModel.code, and every keystroke is written back
                // through updateInput. singleLine with ImeAction.Done makes the keyboard's Done
                // key call submitInput instead of adding a newline.
                OutlinedTextField(
                    value = viewModel.code,
                    onValueChange = { updateInput(viewModel, it) },
                    modifier = Modifier
                        .focusRequester(viewModel.codeFocusRequester)
                        .fillMaxWidth()
                        .padding(start = 20.dp, end = 20.dp, bottom = 10.dp),
                    textStyle = TextStyle(
                        fontSize = TextStyles.scaledSp(15),
                        fontWeight = FontWeight.Medium,
                        color = AppColors.primaryPurple,
                    ),
                    label = {
                        Text(text = "Code")
                    },
                    trailingIcon = {
                        InputBarContent(this@Column, items, focusManager, viewModel).renderInput()
                    },
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        cursorColor = AppColors.infoBlue,
                        focusedBorderColor = AppColors.infoBlue,
                        unfocusedBorderColor = AppColors.borderDark
                    ),

                    keyboardOptions = KeyboardOptions.Default.copy(
                        imeAction = ImeAction.Done,
                        keyboardType = KeyboardType.Text
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            submitInput(focusManager, viewModel, navController)
                        }
                    ),
                    singleLine = true
                )

                // Does the same as the keyboard's Done key, so the code can be sent without the
                // soft keyboard.
                Button(
                    onClick = { clearFocusAndNavigate(focusManager, viewModel, navController) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 20.dp, end = 20.dp, bottom = 15.dp
                        ),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppColors.infoBlue
                    )
                ) {
                    // The label is fixed, with no localisation.
                    Text(
                        text = "OK"
                    )
                }
            }


            // Declared after the dialog, so the loader draws on top of the card and the backdrop
            // while isDialogVisible is true, fading in and out.
            AnimatedVisibility(
                visible = viewModel.isDialogVisible,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // A new LottieLoaderContent is built from lottieResult each time this block
                // recomposes. LottieContent receives the AnimatedVisibility scope, so the fade
                // applies to the loader.
                LottieLoaderContent(lottieResult).LottieContent(this)
            }

        }
    }

    // Consumes clicks on the dialog so they don't reach the backdrop
    private fun doNothing() {}

    /**
     * Used by the OK button. The steps and their order are the same as in submitInput.
     */
    private fun clearFocusAndNavigate(
        focusManager: FocusManager,
        viewModel: ProfilesViewModel,
        navController: NavHostController
    ) {
        // Focus is cleared first, so the text field is no longer focused by the time activateCode
        // runs.
        focusManager.clearFocus()
        // The nav controller is handed to the view model, which decides what to do with the
        // entered code.
        viewModel.activateCode(navController)
    }

    /**
     * Used by the keyboard's Done action. It does exactly the same as clearFocusAndNavigate.
     */
    private fun submitInput(
        focusManager: FocusManager,
        viewModel: ProfilesViewModel,
        navController: NavHostController
    ) {
        // Focus is cleared before the code is sent, matching the order used by the OK button.
        focusManager.clearFocus()
        viewModel.activateCode(navController)
    }

    /**
     * Only hides the dialog. Whatever was typed stays in viewModel.code and shows again the next
     * time the dialog opens.
     */
    private fun hideInput(viewModel: ProfilesViewModel) {
        // This writes only isLoading. The loader overlay in this file follows isDialogVisible,
        // which this method leaves untouched.
        viewModel.isLoading = false
    }

    /**
     * Runs on every keystroke, with the field's full new text, not just the changed character.
     */
    private fun updateInput(viewModel: ProfilesViewModel, value: String) {
        // The text is stored exactly as typed, with no trimming, filtering or length limit, so "
        // ab1 " is kept with its spaces.
        viewModel.code = value
    }


}
