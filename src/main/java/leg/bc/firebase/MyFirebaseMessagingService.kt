/*
 * Receives Firebase Cloud Messaging messages and turns them into notifications. A message whose
 * data has an "ll" key is handed to Localytics as a Bundle. Any other message goes to
 * showNotification, which posts a notification only when the message has a notification payload.
 * That notification opens SchemeActivity with the "deeplink" data value and may carry a downloaded
 * image. New tokens are passed to Localytics as the push registration id.
 */
package leg.bc.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage
import com.localytics.android.Localytics

import java.io.InputStream
import java.net.URL

import leg.bc.learnenglishgrammar.activity.scheme.SchemeActivity

class MyFirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService(){

    /**
     * A null map gives an empty Bundle of size 0; otherwise each entry is copied as a string under
     * its own key.
     */
    private fun Map<String, String>?.toBundle(): Bundle {
        val bundle = Bundle(this?.size ?: 0)
        this?.let {
            for (e in this) {
                bundle.putString(e.key, e.value)
            }
        }
        return bundle
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        // The "ll" key sends the message to Localytics instead of the local notification builder.
        if (data.containsKey("ll")) {

            Localytics.displayPushNotification(data.toBundle())
        } else {
            showNotification(remoteMessage)


        }
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)

        Localytics.setPushRegistrationId(refreshedToken)

    }

    private fun showNotification(message: RemoteMessage) {

        val notification = message.notification
        // A message with only a data payload and no notification part posts nothing.
        notification?.let {dmNotification->
            val intent = Intent(this, SchemeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // If the data has no "deeplink" key, the extra is put as null.
            intent.putExtra("deeplink", message.data["deeplink"])

            // Every notification uses request code 0, and FLAG_ONE_SHOT lets the pending intent be
            // sent only once.
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            
            val notificationBuilder = NotificationCompat.Builder(this, "default")
           
            notificationBuilder.setSmallIcon(bc.leg.R.drawable.ic_small_notification)
            
            notificationBuilder.setContentTitle(dmNotification.title)
            
            notificationBuilder.setContentText(dmNotification.body)
            
            notificationBuilder.setAutoCancel(true)
            
            notificationBuilder.setSound(uri)
            
            notificationBuilder.setContentIntent(pendingIntent)

            // When the download fails, the bitmap is null and is passed to the style and large
            // icon as null.
            dmNotification.imageUrl?.let {

                val bitmap = downloadBitmap(it.toString())
                
                notificationBuilder.setStyle(NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .bigLargeIcon(null as Bitmap?))
                
                notificationBuilder.setLargeIcon(bitmap)
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Channels exist only from API 26. Creating the "default" channel again on each
            // message keeps the existing channel with that id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT)

                notificationManager.createNotificationChannel(channel)

            }

            // The fixed id 0 makes each new notification replace the one shown before it.
            notificationManager.notify(0, notificationBuilder.build())

        }


    }

    /**
     * Any exception, such as a bad URL, a network error or content that is not an InputStream, is
     * swallowed and returns null. decodeStream also returns null for data it cannot decode.
     */
    private fun downloadBitmap(url: String): Bitmap? {

        var image: Bitmap? = null
        try {

            val inputStream = URL(url).content as InputStream

            image = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
        } catch (e: Exception) {

        }

        return image

    }

}
