/*
 * Supplies the desktop Platform; each call builds a new JVMPlatform.
 */
@file:JvmName("PlatformFactory")

package app.sbox.kmp.moatv

fun createPlatform(): Platform = JVMPlatform()
