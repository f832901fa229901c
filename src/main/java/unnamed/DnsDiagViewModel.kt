/*
 * Backs a DNS lookup form. The constructor restores the last inputs and the recent names and
 * servers from the "DnsDiag" preferences into LiveData fields. startLookup takes a snapshot of
 * those fields, writes them back as history, builds the query name and picks a server. It then
 * runs DnsQuery.query on the IO dispatcher. Outcomes reach observers through result, errorMessage
 * and finished, and job holds the running lookup so that a new call cancels it. A reverseLookup
 * observer forces the PTR type and restores the earlier choice when it is switched off.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

class DnsDiagViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Snapshot of the form taken inside the lookup coroutine and read by the blocking query on the
     * IO thread.
     */
    private var queryName: String = ""
    private var serverAddress: String = ""
    private var port: Int = 0
    private var dnsClass: DnsConstants.DnsClass = DnsConstants.DnsClass.IN
    private var dnsType: DnsConstants.DnsType = DnsConstants.DnsType.A
    private var transportProtocol: DnsQuery.DnsTransport = DnsQuery.DnsTransport.UDP
    /**
     * Elapsed time of the last query, measured on success and on failure alike.
     */
    private var queryDurationMs = 0L
    /**
     * Type index held while reverse lookup is on; null until reverse lookup is first switched on.
     */
    private var savedType: Int? = null

    val domainName = MutableLiveData<String>()
    /**
     * Most recent first, capped at 10 entries by startLookup.
     */
    val nameHistory = MutableLiveData<List<String>>()

    val serverName = MutableLiveData<String>()
    val serverHistory = MutableLiveData<List<String>>()

    /**
     * Kept as text so that a non-numeric port can be reported instead of rejected by the field.
     */
    val portText = MutableLiveData<String>()

    val classOptions = MutableLiveData<List<DnsConstants.DnsClass>>()
    /**
     * Options are values() in declaration order, so an ordinal doubles as the index into
     * classOptions.
     */
    val classIndex = MutableLiveData<Int>()

    val typeOptions = MutableLiveData<List<DnsConstants.DnsType>>()
    val typeIndex = MutableLiveData<Int>()

    /**
     * False while reverse lookup pins the type to PTR.
     */
    val ptrEnabled = MutableLiveData<Boolean>()
    val reverseLookup = MutableLiveData<Boolean>()

    /**
     * Holds the selected transport; the forceTcp override in startLookup does not change it, so
     * the stored preference stays the user's choice.
     */
    val protocolOptions = MutableLiveData<DnsQuery.DnsTransport>()

    /**
     * The lookup in progress, or null when idle; cleared after success, error or a bad port.
     */
    val job = MutableLiveData<Job>()
    val errorMessage = MutableLiveData<String>()
    val result = MutableLiveData<DnsPacket>()
    /**
     * Becomes true once a result or an error has been posted for the current lookup.
     */
    val finished = MutableLiveData<Boolean>()

    companion object {
        // Joins trimmed values with ", ", so ["a.com", " b "] is stored as "a.com, b"; an empty
        // list joins to "" and removes the key instead.
        fun saveHistory(viewModel: DnsDiagViewModel, key: String, values: List<String>) {
            val string = values.joinToString(", ") { it.trim() }

            val prefs = viewModel.getApplication<Application>().getSharedPreferences("DnsDiag", Context.MODE_PRIVATE)
            val editor = prefs.edit()

            if (string.isEmpty()) {
                editor.remove(key)
            } else {
                editor.putString(key, string)
            }

            // apply writes asynchronously, so the lookup coroutine is not blocked on disk.
            editor.apply()
        }
    }

    init {
        // With no history, the name defaults to "." (the root).
        domainName.value = loadHistory("history_name").firstOrNull() ?: "."
        nameHistory.value = loadHistory("history_name")

        serverName.value = loadHistory("history_server").firstOrNull() ?: ""
        serverHistory.value = loadHistory("history_server")

        // With no saved port, the field shows the standard DNS port 53.
        portText.value = loadHistory("history_port").firstOrNull() ?: "53"

        classOptions.value = DnsConstants.DnsClass.values().toList()
        // Falls back to IN when no class was saved or the saved name matches no enum entry.
        classIndex.value = classOptions.value!!.firstOrNull {
            it.name == loadHistory("history_class").firstOrNull()
        }?.ordinal ?: DnsConstants.DnsClass.IN.ordinal

        typeOptions.value = DnsConstants.DnsType.values().toList()
        // Same fallback as the class: A when the saved type name is missing or unknown.
        typeIndex.value = typeOptions.value!!.firstOrNull {
            it.name == loadHistory("history_type").firstOrNull()
        }?.ordinal ?: DnsConstants.DnsType.A.ordinal

        ptrEnabled.value = true

        // Falls back to UDP when no protocol was saved or the saved name is unknown.
        protocolOptions.value = DnsQuery.DnsTransport.values().firstOrNull {
            it.name == loadHistory("history_protocol").firstOrNull()
        } ?: DnsQuery.DnsTransport.UDP

        // Reverse lookups always query PTR records, so the chosen type is set aside meanwhile
        reverseLookup.observeForever(object : Observer<Boolean> {
            // reverseLookup starts without a value, so this runs only when the user first sets it.
            override fun onChanged(reverse: Boolean) {
                if (reverse) {
                    savedType = typeIndex.value
                    typeIndex.value = DnsConstants.DnsType.PTR.ordinal
                    ptrEnabled.value = false
                } else {
                    // Turning reverse lookup off before ever turning it on leaves the type as it
                    // is.
                    if (savedType != null) {
                        typeIndex.value = savedType
                    }
                    ptrEnabled.value = true
                }
            }
        })

        // Starts idle: no result, no job, nothing finished.
        result.value = null
        job.value = null
        finished.value = false
    }

    /**
     * Splits on commas, drops trailing empty entries and trims each item. "a.com, b.com" gives
     * ["a.com", "b.com"]; a missing key or an empty stored string gives an empty list.
     */
    private fun loadHistory(key: String): List<String> {
        val prefs = getApplication<Application>().getSharedPreferences("DnsDiag", Context.MODE_PRIVATE)
        var string = prefs.getString(key, null)

        if (string == null) {
            return emptyList()
        }

        val items = string.split(",").dropLastWhile { it.isEmpty() }
        if (items.isEmpty()) {
            return emptyList()
        }

        return items.map { it.trim() }
    }

    /**
     * Resets the outputs and cancels any earlier lookup before starting a new one. forceTcp
     * switches the transport to TCP for this run only.
     */
    fun startLookup(forceTcp: Boolean) {
        errorMessage.value = ""
        job.value?.cancel()
        result.value = null
        finished.value = false

        // Shares the scope stored under this tag, creating one backed by a SupervisorJob on the
        // immediate main dispatcher if none exists. setTagIfAbsent returns whichever scope ends up
        // stored.
        var scope = getTag("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY") as CoroutineScope?
        if (scope == null) {
            val supervisorJob = SupervisorJob(null)
            val context = supervisorJob + Dispatchers.Main.immediate
            scope = setTagIfAbsent("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY", CloseableCoroutineScope(context))
        }

        // Started only once the job is stored, so a quick reply cannot clear it before it is set.
        job.value = scope.launch(start = CoroutineStart.LAZY) {
            // An empty name is replaced by the root "." both in the field and in the query.
            if (domainName.value.isNullOrEmpty())
                domainName.value = "."
            queryName = domainName.value!!

            // Moves the name to the front without duplicates: history [x, q, y] with query q
            // becomes [q, x, y]; an eleventh entry drops the oldest.
            val nameList = ArrayList(nameHistory.value ?: emptyList())
            nameList.remove(queryName)
            nameList.add(0, queryName)
            if (nameList.size > 10) {
                nameList.removeAt(nameList.lastIndex)
            }

            saveHistory(this@DnsDiagViewModel, "history_name", nameList)
            nameHistory.value = nameList

            // An empty server means one is found automatically below; the empty entry still goes
            // into the history.
            serverAddress = serverName.value!!
            val serverList = ArrayList(serverHistory.value ?: emptyList())
            serverList.remove(serverAddress)
            serverList.add(0, serverAddress)
            if (serverList.size > 10) {
                serverList.removeAt(serverList.lastIndex)
            }

            saveHistory(this@DnsDiagViewModel, "history_server", serverList)
            serverHistory.value = serverList

            // Non-numeric port text is shown as an error, like a failed query, and ends the lookup.
            port = try {
                portText.value!!.toInt()
            } catch (e: NumberFormatException) {
                errorMessage.value = e.toString()
                finished.value = true
                job.value = null
                return@launch
            }
            // Saved as a one-item list, so the next start restores exactly this port.
            saveHistory(this@DnsDiagViewModel, "history_port", listOf(port.toString()))

            // Indexes straight into values(); the index must lie within the enum's range.
            dnsClass = DnsConstants.DnsClass.values()[classIndex.value!!]
            saveHistory(this@DnsDiagViewModel, "history_class", listOf(dnsClass.name))

            dnsType = DnsConstants.DnsType.values()[typeIndex.value!!]
            // During reverse lookup the type is PTR, which is not stored, so the user's own type
            // choice survives restarts.
            if (reverseLookup.value != true) {
                saveHistory(this@DnsDiagViewModel, "history_type", listOf(dnsType.name))
            }

            transportProtocol = if (forceTcp) DnsQuery.DnsTransport.TCP else protocolOptions.value!!
            // Stores the selected transport, not the forced TCP, so forceTcp does not stick.
            saveHistory(this@DnsDiagViewModel, "history_protocol", listOf(protocolOptions.value!!.name))

            if (reverseLookup.value == true) {
                // The reverse name lists the address parts in reverse order
                val labels = queryName.split(".").dropLastWhile { it.isEmpty() }
                queryName = ""

                for (index in labels.indices.reversed()) {
                    queryName = queryName + labels[index] + "."
                }

                queryName += "in-addr.arpa"
                dnsType = DnsConstants.DnsType.PTR
            }

            // Tries the server sources in order until one yields addresses: system properties
            // before Android O, connected networks from Lollipop on, getprop output from Jelly
            // Bean on, then the finder's default list.
            if (serverAddress.isEmpty()) {
                val finder = DnsServerFinder(getApplication())
                var servers: Array<String>?

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    val list = ArrayList<String>()

                    try {
                        // Reads net.dns1 to net.dns4 through reflection and keeps only values
                        // shaped like dotted IPv4 or lowercase colon-separated IPv6, skipping
                        // duplicates.
                        val cls = Class.forName("android.os.SystemProperties")
                        val method = cls.getMethod("get", String::class.java)
                        val propertyNames = arrayOf("net.dns1", "net.dns2", "net.dns3", "net.dns4")
                        var index = 0

                        while (index < propertyNames.size) {
                            val value = method.invoke(null, propertyNames[index]) as String?
                            if (value != null) {
                                if (Pattern.compile("^\\d+(\\.\\d+){3}$").matcher(value).matches()
                                        || Pattern.compile("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$").matcher(value).matches()) {
                                    if (!list.contains(value)) {
                                        list.add(value)
                                    }
                                }
                            }
                            index++
                        }

                        servers = if (list.size > 0) list.toTypedArray() else null
                    } catch (ignore: Exception) {
                        servers = null
                    }
                } else {
                    servers = null
                }

                if (servers == null || servers.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            val defaultRouteServers = ArrayList<String>()

                            val otherServers = ArrayList<String>()
                            // Only connected networks are used. Servers of a network with a
                            // default route come first, and the others are used only when no
                            // default-route network lists any.
                            val manager = finder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

                            if (manager != null) {
                                for (network in manager.allNetworks) {
                                    if (manager.getNetworkInfo(network)!!.isConnected) {
                                        val linkProperties = manager.getLinkProperties(network)!!
                                        val dnsServers = linkProperties.dnsServers
                                        var hasRoute = false

                                        for (routeInfo in linkProperties.routes) {
                                            if (routeInfo!!.isDefaultRoute) {
                                                hasRoute = true
                                                break
                                            }
                                        }

                                        if (hasRoute) {
                                            var index = 0
                                            while (index < dnsServers.size) {
                                                val address = dnsServers[index]
                                                defaultRouteServers.add(address!!.hostAddress!!)
                                                index++
                                            }
                                        } else {
                                            var index = 0
                                            while (index < dnsServers.size) {
                                                val address = dnsServers[index]
                                                otherServers.add(address!!.hostAddress!!)
                                                index++
                                            }
                                        }
                                    }
                                }
                            }

                            if (defaultRouteServers.isEmpty()) {
                                defaultRouteServers.addAll(otherServers)
                            }

                            servers = if (defaultRouteServers.size > 0) defaultRouteServers.toTypedArray() else null
                        } catch (ignore: Exception) {
                            servers = null
                        }
                    } else {
                        servers = null
                    }

                    if (servers == null || servers.isEmpty()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            servers = try {
                                // The getprop output is parsed by the finder, and the process is
                                // destroyed after reading even when parsing throws.
                                val p = Runtime.getRuntime().exec("getprop")
                                val inputStream = p.inputStream
                                val list = try {
                                    finder.readDnsServers(LineNumberReader(InputStreamReader(inputStream)))
                                } finally {
                                    p.destroy()
                                }
                                if (list.isEmpty()) null else list.toTypedArray()
                            } catch (ignore: Exception) {
                                null
                            }
                        } else {
                            servers = null
                        }

                        if (servers == null || servers.isEmpty()) {
                            // Last resort, so servers is never empty past this point.
                            servers = DnsServerFinder.defaultServers
                        }
                    }
                }

                // Only the first server found is queried.
                serverAddress = servers!![0]
            }

            val application = getApplication<Application>()

            // The blocking query runs on the IO pool; cancelling the job interrupts that thread.
            runInterruptible(Dispatchers.IO) {
                val currentTimeMillis = System.currentTimeMillis()

                try {
                    val socketAddress = InetSocketAddress(serverAddress, port)
                    val response = DnsQuery.query(
                        socketAddress,
                        dnsClass.value,
                        dnsType.value,
                        queryName,
                        transportProtocol
                    )

                    // isActive refers to the launching coroutine, so a lookup cancelled by a newer
                    // one posts nothing over the newer state.
                    if (isActive) {
                        // postValue because this runs off the main thread.
                        result.postValue(response)
                        finished.postValue(true)
                    }
                } catch (e: SocketTimeoutException) {
                    if (isActive) {
                        errorMessage.postValue(application.getString(R.string.dns_error_timeout))
                        finished.postValue(true)
                    }
                } catch (e: Exception) {
                    if (isActive) {
                        errorMessage.postValue(e.toString())
                        finished.postValue(true)
                    }
                }

                queryDurationMs = System.currentTimeMillis() - currentTimeMillis
            }

            // Reached only when runInterruptible returns normally. Cancellation throws out of it
            // first and leaves job to the caller that cancelled.
            job.value = null
        }
        // Starts the lazy coroutine now that job holds it; immediate dispatch runs its first part
        // right away.
        job.value!!.start()
    }
}
