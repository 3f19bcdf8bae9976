/*
 * Builds the landscape live-TV screen as one vertical column. At the top, a row holds channel info
 * on the left: a top bar, the channel logo, the channel name, the program title and a time
 * progress bar. An empty 16:9 box sits on its right. Below that row come videoScreen and a channel
 * list that fills the remaining height. The class keeps the player view model, the navigation
 * controller and several mutable states from its creator. renderLandscape reads channelName,
 * programTitle, epgState and playbackState while composing, so writes made elsewhere recompose the
 * screen; getIcon supplies the logo source from the view model's current item.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.PlayerViewModel
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage
import com.sbox.common.utils.TextStyles.scaledSp

/**
 * This class assigns none of these states itself. Values shown on screen change only when the code
 * that owns the states writes to them. progress alone is handed on as a state object rather than
 * as a value.
 */
class LandscapeLiveTvContent(
    private val viewModel: PlayerViewModel,
    private val navController: NavHostController,
    private val progress: MutableState<Float>,
    private val channelName: MutableState<String>,
    private val programTitle: MutableState<String>,
    private val epgState: MutableState<Long>,
    private val playbackState: MutableState<Long>
) {
    /**
     * Lays out the top row first, then videoScreen, a 2 dp gap and channelList. The states read in
     * this body tie its recomposition to their changes.
     */
    @Composable
    fun renderLandscape(scope: AnimatedVisibilityScope) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // weight(1f) makes this column take the row width left after the unweighted
                    // 16:9 box is measured. For a 1200 dp row, the box's 10 dp padding leaves 1180
                    // dp, 0.33 of that is 389.4 dp wide and 219 dp tall, so the box uses 409.4 dp
                    // and this column gets 790.6 dp.
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Spacer(modifier = Modifier.height(5.dp))
                        // The start inset adds up to 16 dp, 8 dp before fillMaxWidth and 8 dp
                        // after it, while the end inset is 8 dp.
                        TopBar(navController, viewModel, Modifier.padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 0.dp).fillMaxWidth().padding(start = 8.dp))
                        Spacer(modifier = Modifier.height(5.dp))
                        Box(modifier = Modifier.padding(horizontal = 20.dp)) {
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // imageModel is given as a lambda, so getIcon runs only when that
                                // lambda is invoked, not when this layout is built.
                                CoilImage(
                                    imageModel = { getIcon(viewModel) },
                                    imageOptions = ImageOptions(contentScale = ContentScale.Fit),
                                    modifier = Modifier
                                        .width(70.dp)
                                        .height(40.dp)
                                        .padding(5.dp)
                                )

                                Spacer(modifier = Modifier.width(5.dp))

                                Column(
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Start,
                                    ) {
                                        Text(
                                            text = channelName.value,
                                            fontSize = scaledSp(16),
                                            fontWeight = FontWeight.Bold,
                                            textAlign = TextAlign.Left,
                                            color = Color.White.copy(alpha = 0.9F),
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                        // weight(1f) gives this spacer whatever width the channel
                                        // name leaves in the row, with 5 dp as its minimum.
                                        Spacer(
                                            modifier = Modifier
                                                .weight(1f)
                                                .defaultMinSize(
                                                    minWidth = 5.dp
                                                )
                                        )
                                    }
                                    Spacer(modifier = Modifier.height(5.dp))
                                    // The fixed 50 dp height keeps the info block the same height
                                    // whatever the title length. Text past three lines or past
                                    // that height is cut off with an ellipsis, and the 10 dp start
                                    // padding indents it under the channel name.
                                    Text(
                                        text = programTitle.value,
                                        fontSize = scaledSp(11),
                                        fontWeight = FontWeight.Medium,
                                        textAlign = TextAlign.Start,
                                        color = Color.White.copy(alpha = 0.5F),
                                        maxLines = 3,
                                        modifier = Modifier.padding(
                                            start = 10.dp
                                        ).height(50.dp),
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }
                        }
                        // The EPG and playback values are read here during composition, so a
                        // change to either state recomposes this layout. progress is passed
                        // as the state itself rather than its value.
                        timeProgressBar(viewModel, epgState.value, playbackState.value, progress)
                    }
                    // Empty 16:9 area reserved beside the channel info
                    Box(
                        modifier = Modifier
                            .padding(10.dp)
                            .fillMaxWidth(0.33f).aspectRatio(16 / 9f)
                    )
                }

                // videoScreen has no weight in this Column, so it is measured before channelList
                // and keeps its own height. It sits directly below the top row.
                videoScreen(viewModel)

                // A 2 dp gap separates the video area from the channel list.
                Spacer(modifier = Modifier.height(2.dp))
                // weight(1f) means channelList is measured last and gets only the height left
                // after the top row, videoScreen and the 2 dp spacer. If those use up the whole
                // height, the list gets zero height.
                channelList(navController, viewModel, Modifier.fillMaxWidth().weight(1f))
            }
        }
    }

    /**
     * Reads the "icon" entry of the view model's current item as a string, passing a fallback to
     * asString. The result is used as CoilImage's image model each time its imageModel lambda
     * runs.
     */
    private fun getIcon(model: PlayerViewModel): String {
        return model.currentItem.get("icon").asString("")
    }
}
