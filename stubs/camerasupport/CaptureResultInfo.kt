// Stand-in for the camera library's capture failure.
package camerasupport

class CaptureResultInfo
