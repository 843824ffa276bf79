#!/system/bin/sh
# Stand-in for pdnsd.sh, which starts or stops the pdnsd helper; it does nothing here.
exit 0
