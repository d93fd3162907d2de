/*
 * Holds the preview size, torch state, texture id and camera count that a binding reports.
 */
package model

data class PreviewInfo(val width: Double, val height: Double, val torchState: Int, val textureId: Long, val cameraCount: Int)
