package core

import com.at.MainActivity

/** The main screen as the receiver of playback events. */
class PlaybackCallback(val activity: MainActivity)
