#!/system/bin/sh
# Stand-in for redsocks.sh, which starts or stops the redsocks helper; it does nothing here.
exit 0
