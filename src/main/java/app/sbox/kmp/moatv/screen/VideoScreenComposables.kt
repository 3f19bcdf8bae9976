/*
 * Holds a composable lambda, built once around CastPlayerErrorLambda, exposed as error content.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object VideoScreenComposables {
    val errorContent: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(642875567, false, CastPlayerErrorLambda)
}
