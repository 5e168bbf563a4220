// Stand-in for the recognition SDK's song catalogue (not served): a few songs, each a signature of
// com.shazam.sigx.SigX (the pitch of each quarter second, in Hz, 0 for silence), its title and its
// artist, separated by tabs.
package shazam

internal const val CATALOGUE = """
440,440,550,550,660,660,880,880	Morning Scale	The Tuning Forks
330,390,490,660	Four Steps Up	Quarter Notes
520,520,0,520,520,0	Two Beeps	Signal Choir
"""
